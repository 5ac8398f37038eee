package org.synorel.ibt.delivery.client.view.aidi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.client.view.aidi.ai.AIMasterPanel;
import org.synorel.ibt.delivery.client.view.aidi.di.DIMasterPanel;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;

/**
 * The undergraduate institution (AI) and score recipient (DI) screens, built as ItemViewContainer
 * builds them and driven through their buttons. No ItemViewContainer can be made without a display,
 * so restoring the item view at the end fails and is reported through fatalError.
 */
class AIDISelectionTest {

    private static final String STATES = "NY,New York,NY,US\nNJ,New Jersey,NJ,US\n";
    private static final String COUNTRIES = "US,United States\nFR,France\n";
    private static final String INSTITUTIONS = "DEFAULT: 9999,Institution Not Listed,B,null,null\n"
            + "2001,Stevens Institute,B,US,NJ\n"
            + "2002,Pratt &#38; Whitney Institute,D,US,NY\n"
            + "2003,Queens A&#38;M College,A,US,NY\n"
            + "2004,Ecole Normale,F,FR,null\n"
            + "2005,Ecole d&#8217;Art &#38; M&#233;tiers,F,FR,null\n";
    private static final String DEPARTMENTS = "DEFAULT: 9998,Other Fields - Not Listed\n"
            + "0210,Marine Biology\n0402,Chemistry\n";

    private final List<Object[]> calls = new ArrayList<>();

    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            calls.add(new Object[] { m.getName(), args == null ? new Object[0] : args });
            return Map.of(boolean.class, false, int.class, 0, long.class, 0L).get(m.getReturnType());
        }));
    }

    private List<Object> argsOf(String method) {
        return calls.stream().filter(c -> c[0].equals(method)).map(c -> ((Object[]) c[1])[0])
                .collect(Collectors.toList());
    }

    private static InstitutionList institutions(boolean attending) throws Exception {
        return new InstitutionList(new ByteArrayInputStream(INSTITUTIONS.getBytes()),
                new ByteArrayInputStream(COUNTRIES.getBytes()), new ByteArrayInputStream(STATES.getBytes()), attending);
    }

    private static DepartmentList departments() throws Exception {
        return new DepartmentList(new ByteArrayInputStream(DEPARTMENTS.getBytes()));
    }

    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container screen, String text) {
        return all(screen, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static void click(Container screen, String text) {
        AbstractButton b = button(screen, text);
        assertTrue(b.isEnabled(), text + " is disabled");
        b.doClick(0);
    }

    /** Presses the Select button of the search result row that shows the given text. */
    private static void select(Container screen, String rowText) {
        for (JTable table : all(screen, JTable.class)) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.isCellEditable(row, 2) && String.valueOf(table.getValueAt(row, 0)).contains(rowText)) {
                    table.setRowSelectionInterval(row, row);
                    table.editCellAt(row, 2);
                    ((AbstractButton) table.getEditorComponent()).doClick(0);
                    return;
                }
            }
        }
        fail("no result row " + rowText);
    }

    /** The screen's one editable text field. */
    private static JTextField entry(Container screen) {
        return all(screen, JTextField.class).stream().filter(JTextField::isEditable).findFirst().get();
    }

    private static void addRecipientByCode(DIMasterPanel di, String code, String name) {
        click(di, "Add A Score Recipient");
        entry(di).setText(code);
        click(di, "Search By Institution Code");
        select(di, name);
        click(di, "Skip Department");
        click(di, "General Test Scores");
        click(di, "Continue");
    }

    @Test
    void attendingInstitutionFoundByLocationReachesTheController() throws Exception {
        AIMasterPanel ai = new AIMasterPanel(departments(), institutions(true), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        List<JComboBox> combos = all(ai, JComboBox.class);
        combos.get(0).setSelectedItem("United States");
        combos.get(1).setSelectedItem("New York");
        click(ai, "Search By Location");
        select(ai, "Queens");

        entry(ai).setText("bio");
        click(ai, "Search");
        select(ai, "Marine Biology");

        assertEquals(" Department - Marine Biology - 0210 ",
                all(ai, CurrentChoicesList.class).get(0).getModel().getElementAt(2));
        click(ai, "General and Subject Test Scores");
        click(ai, "Continue");
        click(ai, "Continue");

        InstitutionResponse sent = (InstitutionResponse) argsOf("aiResponseChanged").get(0);
        assertEquals("2003", sent.getInstCode());
        assertEquals("Queens A&M College", sent.getInstName());
        assertEquals("0210", sent.getDepartmentCode());
        assertTrue(sent.isSendGeneralScores() && sent.isSendSubjectScores());
        assertEquals(List.of("Error while signalling end of AI."), argsOf("fatalError"));
    }

    @Test
    void designatedRecipientFoundByCodeReachesTheController() throws Exception {
        DIMasterPanel di = new DIMasterPanel(departments(), institutions(false), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        addRecipientByCode(di, "2002", "Pratt");
        click(di, "Continue");
        click(di, "Continue");

        DesignatedInstitutionResponse sent = (DesignatedInstitutionResponse) argsOf("diResponseChanged").get(0);
        assertEquals(1, sent.getDiList().size());
        InstitutionResponse recipient = sent.getDiList().get(0);
        assertEquals("2002", recipient.getInstCode());
        assertEquals("Pratt & Whitney Institute", recipient.getInstName());
        assertNull(recipient.getDepartmentCode());
        assertTrue(recipient.isSendGeneralScores() && !recipient.isSendSubjectScores());
        assertEquals(List.of("Error while signalling end of DI."), argsOf("fatalError"));
    }

    @Test
    void recipientNameWithSeveralReferencesIsDecodedAndSent() throws Exception {
        DIMasterPanel di = new DIMasterPanel(departments(), institutions(false), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        addRecipientByCode(di, "2005", "Ecole d");
        click(di, "Continue");
        click(di, "Continue");

        DesignatedInstitutionResponse sent = (DesignatedInstitutionResponse) argsOf("diResponseChanged").get(0);
        assertEquals("Ecole d\u2019Art & M\u00e9tiers", sent.getDiList().get(0).getInstName());
        assertEquals(List.of("Error while signalling end of DI."), argsOf("fatalError"));
    }

    @Test
    void atMostFourRecipientsUntilOneIsRemoved() throws Exception {
        DIMasterPanel di = new DIMasterPanel(departments(), institutions(false), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        for (String code : new String[] { "2001", "2002", "2004", "2001" }) {
            assertTrue(button(di, "Add A Score Recipient").isEnabled());
            addRecipientByCode(di, code, "");
        }
        assertFalse(button(di, "Add A Score Recipient").isEnabled());

        click(di, "Remove");
        assertTrue(button(di, "Add A Score Recipient").isEnabled());
    }

    @Test
    void continuingWithoutRecipientsSendsNoResponse() throws Exception {
        DIMasterPanel di = new DIMasterPanel(departments(), institutions(false), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        addRecipientByCode(di, "2001", "Stevens");
        click(di, "Remove");
        click(di, "Continue");
        click(di, "Continue");
        assertEquals(List.of(), argsOf("diResponseChanged"));
    }

    @Test
    void institutionCodeMustBeFourDigits() throws Exception {
        DIMasterPanel di = new DIMasterPanel(departments(), institutions(false), null,
                fake(UtilityServices.class), fake(ViewContainerController.class), 1);
        click(di, "Add A Score Recipient");
        JTextField code = entry(di);
        AbstractButton search = button(di, "Search By Institution Code");
        JLabel error = all(di, JLabel.class).stream().filter(l -> l.getText().contains("must be numeric"))
                .findFirst().get();

        code.setText("12a4");
        assertEquals("", code.getText());
        assertTrue(error.isVisible());
        code.setText("123");
        assertFalse(search.isEnabled());
        code.setText("12345");
        assertFalse(search.isEnabled());
        code.setText("1234");
        assertTrue(search.isEnabled());
        assertFalse(error.isVisible());
    }

    @Test
    void recipientTableNamesTheScoresToBeSent() {
        String[] expected = { "Do Not Send Scores", "General Test Scores", "Subject Test Scores",
            "General and Subject Test Scores", "Most Recent Scores", "All Scores" };
        ArrayList<InstitutionResponse> rows = new ArrayList<>();
        for (int i = 0; i < expected.length; i++) {
            InstitutionResponse r = new InstitutionResponse("000" + i, "Inst " + i);
            r.setSendGeneralScores(i == 1 || i == 3);
            r.setSendSubjectScores(i == 2 || i == 3);
            r.setSendRecentGeneralScores(i == 4);
            r.setSendAllGeneralScores(i == 5);
            rows.add(r);
        }
        ScoreRecipientTableModel model = new ScoreRecipientTableModel(rows);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(" " + expected[i], model.getValueAt(i, 2));
        }
        assertEquals(0, new ScoreRecipientTableModel(null).getColumnCount());
    }
}
