package org.synorel.ibt.delivery.grepractice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Startup;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleTimerDisplay;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerPropertiesBase;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.POSTParameter;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.iset.common.GenericItemResponse;

/**
 * The GRE practice test taken with the server inside the client, the way the practice launcher
 * starts it (the launcher's windows need a display, so its steps are taken here with the classes
 * it calls): the install folder with the package files the hosted server built, the registration
 * handed to the server, the package files loaded into the cache, then the candidate session over
 * the in-process CF handler: authentication, start (the test state, built from the sample package as
 * a test centre's local server builds it, has the section's tools and end of section as the package
 * defines them), an answer, the end; the results are written under the install's results folder.
 */
class PracticeTestIT {

    private static final String PKG = "GREPPTPP100001000PKG001";
    private static final String APPT = PKG.substring(0, 16);
    /** the hosted server's package file folder (its server.properties) */
    private static final File BUILT = new File("/tmp/ibt/packages", PKG);

    @TempDir
    Path install;

    @Test
    void aPracticeTestIsTakenAndItsResultsWritten() throws Exception {
        installAndRegister();
        CacheDataManager.getInstance().getPackageContentCache(PKG);

        TestLaunchService launch = new TestLaunchService();
        for (Object param : (Vector<?>) launch.getParameters()) {
            POSTParameter p = (POSTParameter) param;
            if (p.getParamName().equals("token")) {
                p.setParamValue("token");
            } else if (p.getParamName().equals("apntmtID")) {
                p.setParamValue(APPT);
            } else if (p.getParamName().equals("sitecode")) {
                p.setParamValue("HOME");
            } else if (p.getParamName().equals("localMode")) {
                p.setParamValue("true");
            }
        }
        TestLaunchService.setTestLaunchData(launch.getToken(), launch);

        CFClientSession session = CFClientSessionFactory.createSession("local://localhost", true);
        Authenticate authenticate = new Authenticate("token");
        authenticate.setCandidateId(APPT);
        authenticate.setRegistrationSystemId(Registration.REG_SYS_ID);
        assertInstanceOf(ClientAuthenticatedResponse.class, session.sendRequest(authenticate));

        ClientStarted started = new ClientStarted(
                new IbtStartParameters(APPT, Registration.REG_SYS_ID, PKG, false, null));
        started.resetTimestamp();
        Startup startup = (Startup) ((ClientInstruction[]) session.sendRequest(started))[0];
        TestState state = startup.getTestState();
        // the section's tools and its end as the package defines them: the button of a marked item (CHECK) takes
        // the mark off, Time shows or hides the clock, Return of the end of section goes back to the question
        Map<ToolbarButton, ClientInstruction> tools = new HashMap<ToolbarButton, ClientInstruction>();
        ButtonAttributes[] sectionEnd = null;
        for (int i = 1; i <= state.getNumberOfItems(); i++) {
            for (int j = 1; j <= state.getItem(i).getNumberOfInstructions(); j++) {
                ClientInstruction inst = state.getItem(i).getInstruction(j);
                if (inst instanceof UIInstruction && ((UIInstruction) inst).getUIData().getToolbarButtons() != null) {
                    for (ButtonAttributes button : ((UIInstruction) inst).getUIData().getToolbarButtons()) {
                        // the button's own instruction last (after the callback that logs the press)
                        if (button.getInstructions() != null) {
                            tools.put(button.getToolbarButtonID(), last(button.getInstructions()));
                        }
                    }
                } else if (inst instanceof DisplayMessage
                        && ((DisplayMessage) inst).getMessageData().getComponentId().startsWith("GREPPTMSG00003")) {
                    sectionEnd = ((DisplayMessage) inst).getMessageData().getMessageButtons();
                }
            }
        }
        assertInstanceOf(ToggleItemMarked.class, tools.get(ToolbarButton.TOOL_CHECK));
        assertInstanceOf(ToggleTimerDisplay.class, tools.get(ToolbarButton.TOOL_TIMER));
        ButtonAttributes sectionEndReturn = Arrays.stream(sectionEnd).filter(b -> "Return".equals(b.getText())).findFirst().get();
        assertInstanceOf(RedisplayCurrentItem.class, last(sectionEndReturn.getInstructions()));
        // as the client goes through the test: to each enabled instruction up to the first item's
        // display, sending the server callbacks met on the way; then the answer
        List<ServerInstruction> sent = new ArrayList<ServerInstruction>();
        Item item = null;
        walk:
        for (int i = 1; i <= state.getNumberOfItems(); i++) {
            item = state.getItem(i);
            for (int j = 1; item.isEnabled() && j <= item.getNumberOfInstructions(); j++) {
                ClientInstruction inst = item.getInstruction(j);
                if (inst.isEnabled()) {
                    sent.add(new MoveStateItemPointer(i, j, false));
                    if (inst instanceof DisplayItem) {
                        break walk;
                    }
                    if (inst instanceof ServerCallback) {
                        sent.add(((ServerCallback) inst).getServerInstruction());
                    }
                }
            }
        }
        assertEquals("GREPPTSAMPLE01000CTL001", item.getComponentId());
        GenericItemResponse answer = new GenericItemResponse();
        answer.setComponentID(item.getComponentId());
        answer.addResponse("1");
        sent.add(new SetItemResponse(answer.getCompleteResponseData()));
        SendBatch batch = new SendBatch(sent.toArray(new ServerInstruction[0]));
        batch.setCandidateId(APPT);
        batch.setRegistrationSystemId(Registration.REG_SYS_ID);
        batch.setSequenceNumber(1);
        batch.resetTimestamp();
        session.sendRequest(batch);
        session.sendRequest(new TestCompleted());
        session.close();

        File results = install.resolve("data/results/CD-" + APPT).toFile();
        assertEquals("500", new String(Files.readAllBytes(new File(results, "status.txt").toPath())));
        assertTrue(new File(results, "RegData.xml").exists() && new File(results, "appointment.bin").exists());
    }

    @Test
    void theCandidateIsAuthenticatedWithTheLaunchDataOfItsToken() throws Exception {
        installAndRegister();

        // an earlier launch's data under the token "token" (local mode), the candidate's own under its token
        TestLaunchService.setTestLaunchData("token", launchData("token", "true"));
        TestLaunchService.setTestLaunchData("token-2", launchData("token-2", "false"));

        CFClientSession session = CFClientSessionFactory.createSession("local://localhost", true);
        try {
            Authenticate authenticate = new Authenticate("token-2");
            authenticate.setCandidateId(APPT);
            authenticate.setRegistrationSystemId(Registration.REG_SYS_ID);
            Object response = session.sendRequest(authenticate);
            assertInstanceOf(ClientAuthenticatedResponse.class, response);
            assertEquals("false", ((ClientAuthenticatedResponse) response).getClientProperties()
                    .getProperty("ibt.testlaunch.param.postDirectUAS"));
        } finally {
            session.close();
        }
    }

    /** the install with the practice package, the candidate's registration and the package loaded into the cache */
    private void installAndRegister() throws Exception {
        copy(Path.of("005_synorel/src/main/standalone"), install);
        copy(BUILT.toPath(), install.resolve("ibt/pkgdata/" + PKG));
        System.setProperty("ibt.standalone.installDir", install.toString());
        ServerPropertiesBase.loadStandaloneProperties();
        // the install's folders, which the launcher has as working directory
        ServerPropertiesBase.getServerProperties().setProperty("ibt.delivery.server.package.file.dir",
                install.resolve("ibt/pkgdata").toString());
        ServerPropertiesBase.getServerProperties().setProperty("ibt.delivery.server.testlaunch.dir",
                install.resolve("data/results").toString());

        RegData regData = new RegData();
        regData.setTestTakerName(new RegData.PersonName());
        regData.setAppointmentId(APPT);
        regData.setRegistrationSystemId(Registration.REG_SYS_ID);
        regData.setTestPackageCode(PKG);
        regData.setAdministrationId("PRACTICE1");
        regData.setDeliveryGroupId("NA");
        RegData.TestCenterType center = new RegData.TestCenterType();
        center.setTestCenterCode("HOME");
        regData.setTestCenter(center);
        ServerUtility.getResult1AccessRegistration().createRegistration(regData, new ATSExtraRegData());

        CacheServiceHandler.setDataManager(CacheDataManager.getInstance());
        CacheManager.getInstance().synchronizePackagesWithFile(null);
        ServerUtility.getCacheAccess().ensurePackageLoaded(PKG, true);
    }

    private static TestLaunchService launchData(String token, String localMode) {
        TestLaunchService launch = new TestLaunchService();
        for (Object param : (Vector<?>) launch.getParameters()) {
            POSTParameter p = (POSTParameter) param;
            if (p.getParamName().equals("token")) {
                p.setParamValue(token);
            } else if (p.getParamName().equals("apntmtID")) {
                p.setParamValue(APPT);
            } else if (p.getParamName().equals("sitecode")) {
                p.setParamValue("HOME");
            } else if (p.getParamName().equals("localMode")) {
                p.setParamValue(localMode);
            }
        }
        return launch;
    }

    private static ClientInstruction last(ClientInstruction[] instructions) {
        return instructions[instructions.length - 1];
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
