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
 * AIDICache reads one department file twice: as the DepartmentList and as the MajorFieldList.
 */
class DepartmentListTest {

    static final String DEPARTMENTS = "DEFAULT: 9998,Other Fields - Not Listed\n"
            + "0210,Marine Biology\n"
            + "0201,biochemistry\n"
            + "DEFAULT: 9997,Undecided\n"
            + "0402,Chemistry\n";

    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    void searchesListSortedMatchesThenTheDefaultsInFileOrder() throws IOException {
        DepartmentList departments = new DepartmentList(in(DEPARTMENTS));
        assertEquals(List.of("0201", "0402", "0210"),
                departments.getFullList().stream().map(Department::getCode).collect(Collectors.toList()));
        assertEquals(List.of("0201", "0210", "9998", "9997"), departments.searchList("BIO", true)
                .stream().map(Department::getCode).collect(Collectors.toList()));
        assertEquals(List.of("0201", "0210"), departments.searchList("bio", false)
                .stream().map(Department::getCode).collect(Collectors.toList()));

        MajorFieldList majors = new MajorFieldList(in(DEPARTMENTS));
        assertEquals(List.of("0201", "0210", "9998", "9997"), majors.searchList("Bio", true)
                .stream().map(MajorField::getCode).collect(Collectors.toList()));
    }

    @Test
    void descriptionsKeepTheirCommas() throws IOException {
        String line = "0301,Languages, Modern\n";
        assertEquals("Languages, Modern", new DepartmentList(in(line)).getFullList().get(0).getDescription());
        assertEquals("Languages, Modern", new MajorFieldList(in(line)).getFullList().get(0).getDescription());
    }

    @Test
    void emptyOrBlankFilesAreRejected() {
        assertThrows(IOException.class, () -> new DepartmentList(in("")));
        assertThrows(IOException.class, () -> new DepartmentList(in("  \n0210,Marine Biology\n")));
        assertThrows(IOException.class, () -> new MajorFieldList(in("")));
        assertThrows(IOException.class, () -> new MajorFieldList(in("  \n0210,Marine Biology\n")));
    }
}
