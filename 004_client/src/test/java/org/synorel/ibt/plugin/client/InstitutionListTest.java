package org.synorel.ibt.plugin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The institution, country and state files read as AIDICache reads them: once as the attending
 * list, once as the designated list.
 */
class InstitutionListTest {

    static final String STATES = "CA,California,CA,US\nNY,New York,NY,US\nON,Ontario,ON,CA\n";
    static final String COUNTRIES = "AU,Australia\nCA,Canada\nFR,France\nUS,United States\n";
    static final String INSTITUTIONS = "DEFAULT: 9999,Institution Not Listed,B,null,null\n"
            + "0001,Stanford University,B,US,CA\n"
            + "0002,Cornell University,D,US,NY\n"
            + "0003,Sorbonne,F,FR,null\n"
            + "0004,McGill University,A,CA,ON\n"
            + "0005,city college,B,US,NY\n";

    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    static InstitutionList load(boolean attending) throws IOException {
        return new InstitutionList(in(INSTITUTIONS), in(COUNTRIES), in(STATES), attending);
    }

    static List<String> codes(List<Institution> list) {
        return list.stream().map(Institution::getCode).collect(Collectors.toList());
    }

    static List<String> names(List<Country> list) {
        return list.stream().map(Country::getCountryName).collect(Collectors.toList());
    }

    @Test
    void typeFilterCountriesAndStatesFollowTheList() throws IOException {
        InstitutionList designated = load(false);
        assertEquals(List.of("0005", "0002", "0003", "0001"), codes(designated.getFullList()));
        assertEquals("9999", designated.getDefaultInstitution().getCode());
        // only countries that hold a kept institution, the United States first
        assertEquals(List.of("United States", "France"), names(designated.getCountryList()));
        assertEquals(List.of("California", "New York"), designated.getCountryList().get(0).getStateList()
                .stream().map(State::getName).collect(Collectors.toList()));
        assertEquals(0, designated.getCountryList().get(1).getStateList().size());

        InstitutionList attending = load(true);
        assertEquals(List.of("0005", "0004", "0001"), codes(attending.getFullList()));
        assertEquals(List.of("United States", "Canada"), names(attending.getCountryList()));
    }

    @Test
    void searchMatchesEveryGivenCriterionAndPutsTheDefaultLast() throws IOException {
        InstitutionList list = load(false);
        assertEquals(List.of("0005", "0002", "0001"), codes(list.searchByLocation("US", "", false)));
        assertEquals(List.of("0005", "0002", "9999"), codes(list.searchByLocation("US", "NY", true)));
        assertEquals(List.of("0002"), codes(list.searchList("UNIV", "US", "NY", null, false)));
        assertEquals(List.of("0003"), codes(list.searchByInstCode("0003", false)));
        assertEquals(List.of(), codes(list.searchByInstCode("0004", false)));
    }

    @Test
    void unknownCountryIsSkippedAndALastLineWithoutNewlineIsKept() throws IOException {
        InstitutionList list = new InstitutionList(in("0007,Last College,B,FR,null\n0006,Unlisted College,B,ZZ,null\n"
                + "0008,Next College,B,FR,null"), in(COUNTRIES), in(STATES), false);
        assertEquals(List.of("0007", "0008", "0006"), codes(list.getFullList()));
        assertEquals(List.of("France"), names(list.getCountryList()));
    }

    @Test
    void emptyFilesAreRejected() {
        assertThrows(IOException.class, () -> new InstitutionList(in(INSTITUTIONS), in(COUNTRIES), in(""), false));
        assertThrows(IOException.class, () -> new InstitutionList(in(INSTITUTIONS), in(""), in(STATES), false));
        assertThrows(IOException.class, () -> new InstitutionList(in(""), in(COUNTRIES), in(STATES), false));
    }
}
