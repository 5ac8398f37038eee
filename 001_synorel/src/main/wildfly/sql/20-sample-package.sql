-- A sample package in the package database: the GRE practice test GREPPTPP100001000PKG001 (XML components, legacy
-- structure, target system iBT, not composite), with its administration PRACTICE1 in the result and admin database.
-- Tree: PKG (the messages the test delivery shows, the help screen and its help) > SES > TSS > TST > TSP (tools Mark
-- and Unmark, its marked state, Time, Back, Help, Next with their help) > ITB > the item viewer's three sample items in order (SAMPLE01 stimulus and
-- choices, SAMPLE02 essay, SAMPLE03 two panes), each with its format file (FMT, named after the item's cbt_format,
-- version 000, as the item builder asks for it). Messages (MSG) and help (HLP) are one-paragraph items.
-- Component ids: program/test (6) + accession name (8) + sequence (3) + type (3) + version (3). Blobs are stored
-- uncompressed and unencrypted (sizes 0 but the uncompressed one), their checksum is the CRC-32 of the blob.
SET @p = 'GREPPTPP100001000PKG001';

INSERT INTO IBTPKG.TST_PKG (TST_PKG_CDE, RLS_NO, TST_PKG_DESC, TST_PKG_ERLY_DLVR_DTE, TST_PKG_LTE_DLVR_DTE,
  TST_PGM_SYS_CDE, TST_FUNC_CDE, TST_PKG_SCR_TYP_CDE, TST_SKM_CDE, TST_PKG_XML_FLG, TST_PKG_STRC_SPEC_TXT,
  TST_PKG_DLVY_TXT, SCR_MDUL_NAM, CMPST_TST_FLG, TRGT_SYS_NAM)
VALUES (@p, 1, 'GRE practice test 1 (sample)', '2024-01-01', '2099-12-31', 'GRE', 'PPT', 'N', NULL, 'X', 'Legacy',
  'Linear', 'SKM', 'N', 'iBT');

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<packageComponentDataObject title="GRE Practice Test 1" restartAllowedOnQuit="true">
  <messages>
    <message componentId="GREPPTMSG00001000MSG001" messageId="1" displayMode="Always" destination="Test Station"><desc>More directions</desc><defaultContent>There are more directions. Select Return to see them, or Continue to go on.</defaultContent><titlePositionSize title="More directions" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="50"/><btnIcon btnLabel="Return"/></messageButton><messageButton><btnFunction id="51"/><btnIcon btnLabel="Continue"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00002000MSG001" messageId="2" displayMode="Always" destination="Test Station"><desc>Time expired</desc><defaultContent>The time for this section has expired.</defaultContent><titlePositionSize title="Time expired" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="51"/><btnIcon btnLabel="Continue"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00003000MSG001" messageId="3" displayMode="Always" destination="Test Station"><desc>End of section</desc><defaultContent>You have reached the end of this section. Select Continue to go on, or Return to go back to the questions.</defaultContent><titlePositionSize title="End of section" size="Full Size" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton><messageButton><btnFunction id="51"/><btnIcon btnLabel="Continue"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00004000MSG001" messageId="4" displayMode="Always" destination="Test Station"><desc>End of questions</desc><defaultContent>You have reached the end of the questions in this section.</defaultContent><titlePositionSize title="End of questions" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00005000MSG001" messageId="5" displayMode="Always" destination="Test Station"><desc>Exit section</desc><defaultContent>Are you sure you want to exit this section?</defaultContent><titlePositionSize title="Exit section" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="54"/><btnIcon btnLabel="Exit Section"/></messageButton><messageButton><btnFunction id="52"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00006000MSG001" messageId="6" displayMode="Always" destination="Test Station"><desc>Quit test</desc><defaultContent>Are you sure you want to quit the test?</defaultContent><titlePositionSize title="Quit test" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="55"/><btnIcon btnLabel="Quit Test"/></messageButton><messageButton><btnFunction id="52"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00007000MSG001" messageId="7" displayMode="Always" destination="Test Station"><desc>Confirm answer</desc><defaultContent>Do you want to confirm this answer?</defaultContent><titlePositionSize title="Confirm answer" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="73"/><btnIcon btnLabel="Yes"/></messageButton><messageButton><btnFunction id="74"/><btnIcon btnLabel="No"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00008000MSG001" messageId="8" displayMode="Always" destination="Test Station"><desc>Answer required</desc><defaultContent>You must answer this question before you go on.</defaultContent><titlePositionSize title="Answer required" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00011000MSG001" messageId="11" displayMode="Always" destination="Test Station"><desc>Incomplete answer</desc><defaultContent>Your answer is not complete. Please complete it before you go on.</defaultContent><titlePositionSize title="Incomplete answer" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00021000MSG001" messageId="21" displayMode="Always" destination="Test Station"><desc>Blank answer</desc><defaultContent>You have not entered an answer.</defaultContent><titlePositionSize title="Blank answer" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="2"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton><messageButton><btnFunction id="51"/><btnIcon btnLabel="Continue"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00022000MSG001" messageId="22" displayMode="Always" destination="Test Station"><desc>Too many words</desc><defaultContent>Your answer has more words than allowed.</defaultContent><titlePositionSize title="Too many words" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="56"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00017000MSG001" messageId="17" displayMode="Always" destination="Test Station"><desc>Break ended</desc><defaultContent>The break has ended. Please check that your information is correct.</defaultContent><titlePositionSize title="Break ended" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="61"/><btnIcon btnLabel="Information is Correct"/></messageButton></messageButtons></dismissal></message>
    <message componentId="GREPPTMSG00019000MSG001" messageId="19" displayMode="Always" destination="Test Station"><desc>Unscheduled break</desc><defaultContent>The test is paused for an unscheduled break. Please wait for the administrator.</defaultContent><titlePositionSize title="Unscheduled break" size="Small" position="Centered"/><dismissal dismissalMode="ADMIN_OVERRIDE"/></message>
    <message componentId="GREPPTMSG00073000MSG001" messageId="73" displayMode="Always" destination="Test Station"><desc>Minimum time</desc><defaultContent>You cannot leave this section before its minimum time.</defaultContent><titlePositionSize title="Minimum time" size="Small" position="Centered"/><dismissal dismissalMode="VIA_BUTTON"><messageButtons numberOfButtons="1"><messageButton><btnFunction id="52"/><btnIcon btnLabel="Return"/></messageButton></messageButtons></dismissal></message>
  </messages>
  <helpSelection><helpItem componentId="GREPPTHELPTOOL000HLP001" id="5"/></helpSelection>
  <helpButtons><helpButton index="5" tabOrder="1" desc="Testing Tools" defaultSelection="true"><btnIcon btnLabel="Testing Tools"/></helpButton><returnButton btnLabel="Return to the Question" desc="Return"/></helpButtons>
  <childList componentId="GREPPTPP100001000SES001" type="SES"/>
</packageComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000PKG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<sesComponentDataObject title="Practice Test 1" ibisAdmincode="PRACTICE1" ibisSubFormCodeToItbMappings="FORM01:GREPPTPP100001000ITB001">
  <childList componentId="GREPPTPP100001000TSS001" type="TSS"/>
</sesComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000SES001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<tssComponentDataObject title="Practice Test 1">
  <childList componentId="GREPPTPP100001000TST001" type="TST"/>
</tssComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000TSS001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<tstComponentDataObject title="Practice Test 1" numSections="1" tuln="GREPPT" ibisBaseFormCode="FORM01" mpBaseFormTemplateName="FORM01">
  <childList componentId="GREPPTPP100001000TSP001" type="TSP"/>
</tstComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000TST001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<tspComponentDataObject xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" title="Section 1" sectionTimeSecs="1800" itemNumberingScheme="1" sectionContainsEssay="true">
  <helpSelection><helpItem componentId="GREPPTHELPTOOL000HLP001" id="5"/><helpItem componentId="GREPPTHELPMARK000HLP001" id="6"/><helpItem componentId="GREPPTHELPMARK000HLP001" id="24"/><helpItem componentId="GREPPTHELPNEXT000HLP001" id="7"/><helpItem componentId="GREPPTHELPBACK000HLP001" id="9"/><helpItem componentId="GREPPTHELPTIME000HLP001" id="16"/></helpSelection>
  <testingTools>
    <testingTool id="0" selected="true"><btnIcon btnLabel="Mark"/></testingTool>
    <testingTool id="1" selected="true"><btnIcon btnLabel="Unmark"/></testingTool>
    <testingTool id="6" selected="true"><btnIcon btnLabel="Time"/></testingTool>
    <testingTool id="12" selected="true"><btnIcon btnLabel="Back"/></testingTool>
    <testingTool id="13" selected="true"><btnIcon btnLabel="Help"/></testingTool>
    <testingTool id="14" selected="true"><btnIcon btnLabel="Next"/></testingTool>
  </testingTools>
  <itemContent><itemObject xsi:type="ItemTable" type="ITB" componentId="GREPPTPP100001000ITB001"/></itemContent>
</tspComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000TSP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<itbComponentDataObject xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" title="Practice items">
  <childList xsi:type="CtlUnit" componentId="GREPPTSAMPLE01000CTL001" type="CTL" sequenceNumber="1"/>
  <childList xsi:type="CtlUnit" componentId="GREPPTSAMPLE02000CTL001" type="CTL" sequenceNumber="2"/>
  <childList xsi:type="CtlUnit" componentId="GREPPTSAMPLE03000CTL001" type="CTL" sequenceNumber="3"/>
</itbComponentDataObject>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTPP100001000ITB001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="HELPTOOL" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>The testing tools are the buttons at the top of the screen: Mark, Time, Back, Help and Next. Select a button to use it.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTHELPTOOL000HLP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="HELPMARK" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Mark marks the current question so that you can find it again later. Select Unmark to remove the mark.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTHELPMARK000HLP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="HELPNEXT" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Next goes on to the next question.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTHELPNEXT000HLP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="HELPBACK" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Back goes back to the previous question.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTHELPBACK000HLP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="HELPTIME" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Time shows or hides the time left in this section.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTHELPTIME000HLP001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00001" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>There are more directions. Select Return to see them, or Continue to go on.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00001000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00002" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>The time for this section has expired.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00002000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00003" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>You have reached the end of this section. Select Continue to go on, or Return to go back to the questions.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00003000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00004" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>You have reached the end of the questions in this section.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00004000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00005" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Are you sure you want to exit this section?</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00005000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00006" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Are you sure you want to quit the test?</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00006000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00007" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Do you want to confirm this answer?</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00007000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00008" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>You must answer this question before you go on.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00008000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00011" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Your answer is not complete. Please complete it before you go on.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00011000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00021" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>You have not entered an answer.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00021000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00022" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>Your answer has more words than allowed.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00022000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00017" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>The break has ended. Please check that your information is correct.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00017000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00019" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>The test is paused for an unscheduled break. Please wait for the administrator.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00019000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="MSG00073" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="0"/>
</item_information>
<item_content>
<stimulus_reference><paragraph>You cannot leave this section before its minimum time.</paragraph></stimulus_reference>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTMSG00073000MSG001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="SAMPLE01" cbt_format="onepane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="1" key_set_format="integer"><keyset><integer_key value="1"/></keyset></item_scoring_information>
</item_information>
<item_content>
<stimulus_reference><paragraph>The quick brown fox jumps over the lazy dog.</paragraph></stimulus_reference>
<task>
<item_stem><paragraph>Which animal jumps over the dog?</paragraph></item_stem>
<item_response>
<response_choices>
<choice_list>
<choice>The fox</choice>
<choice>The dog</choice>
<choice>The cat</choice>
<choice>The bird</choice>
</choice_list>
</response_choices>
</item_response>
</task>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTSAMPLE01000CTL001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="SAMPLE02" cbt_format="essay" response_type="essay" response_class="freeresponse">
<item_response_information/>
<item_scoring_information max_points="6"/>
</item_information>
<item_content>
<task>
<item_stem><paragraph>Describe in a few sentences a place you like to visit and say why.</paragraph></item_stem>
<item_response>
<response_constructed><extended_text_response/></response_constructed>
</item_response>
</task>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTSAMPLE02000CTL001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="SAMPLE03" cbt_format="twopane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="1" key_set_format="integer"><keyset><integer_key value="3"/></keyset></item_scoring_information>
</item_information>
<item_content>
<stimulus_reference>
<paragraph>The lighthouse stood at the end of the rocky point for more than a hundred years. Every night its keeper climbed the spiral stairs, trimmed the wick and lit the great lamp, so that the fishing boats could find their way home through the fog.</paragraph>
<paragraph>When the lamp was at last replaced by an automatic light, the keeper''s cottage became a small museum, and visitors now climb the same stairs to look out over the harbour.</paragraph>
</stimulus_reference>
<task>
<item_stem><paragraph>According to the passage, why did the keeper light the lamp every night?</paragraph></item_stem>
<item_response>
<response_choices>
<choice_list>
<choice>To light up the museum</choice>
<choice>To welcome visitors to the cottage</choice>
<choice>To guide the fishing boats home</choice>
<choice>To test the automatic light</choice>
</choice_list>
</response_choices>
</item_response>
</task>
</item_content>
</item>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTSAMPLE03000CTL001', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE itemmodel SYSTEM "item.dtd">
<itemmodel>
<iteminfomodel>
<itemdisplaymodel itempanetemplate="singlepane">
<itemfont fontname="arial" fontsize="14"/>
<itemdefaultparagraphmodel><horizontalalignmenttype horizontaltype="left"/></itemdefaultparagraphmodel>
</itemdisplaymodel>
<itempanemodel panenumber="1"/>
</iteminfomodel>
<itemstimulusmodel><inpanesequencenumber panenumber="1" sequencenumber="1"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="2" rightpoints="2" toppoints="3"/></itemstimulusmodel>
<itemstemmodel><inpanesequencenumber panenumber="1" sequencenumber="2"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="2" rightpoints="2" toppoints="3"/></itemstemmodel>
<itemresponsemodel><inpanesequencenumber panenumber="1" sequencenumber="3"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="4" rightpoints="2" toppoints="3"/>
<choicelistmodel appearance="verticallayout"><choicemodel indicatorshape="oval" indicatoraction="fill" indicatorpointgap="1"/></choicelistmodel>
</itemresponsemodel>
</itemmodel>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTONEPANE 000FMT000', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE itemmodel SYSTEM "item.dtd">
<itemmodel>
<iteminfomodel>
<itemdisplaymodel itempanetemplate="singlepane">
<itemfont fontname="arial" fontsize="14"/>
<itemdefaultparagraphmodel><horizontalalignmenttype horizontaltype="left"/></itemdefaultparagraphmodel>
</itemdisplaymodel>
<itempanemodel panenumber="1"/>
</iteminfomodel>

<itemstemmodel><inpanesequencenumber panenumber="1" sequencenumber="1" eventordernumber="1" scenenumber="1"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="2" rightpoints="2" toppoints="3"/></itemstemmodel>
<itemresponsemodel><inpanesequencenumber panenumber="1" sequencenumber="2" eventordernumber="2" scenenumber="1"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="4" rightpoints="2" toppoints="3"/>
<extendedtextresponsemodel><extendedtexttoolbarmodel><buttonmodel justification="left"><cutbutton buttonlabel="Cut" buttonaction="cut"/></buttonmodel><buttonmodel justification="left"><pastebutton buttonlabel="Paste" buttonaction="paste"/></buttonmodel><buttonmodel justification="left"><undoredobutton buttonlabel="Undo" buttonaction="undo"/></buttonmodel></extendedtexttoolbarmodel></extendedtextresponsemodel>
</itemresponsemodel>
</itemmodel>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTESSAY   000FMT000', 0, LENGTH(@b), 0, @b, CRC32(@b));

SET @b = '<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE itemmodel SYSTEM "item.dtd">
<itemmodel>
<iteminfomodel>
<itemdisplaymodel itempanetemplate="twopaneleftright" leftpercentage="50" panespacewidth="1">
<itemfont fontname="arial" fontsize="14"/>
<itemdefaultparagraphmodel><horizontalalignmenttype horizontaltype="left"/></itemdefaultparagraphmodel>
</itemdisplaymodel>
<itempanemodel panenumber="1"><bordermodel width="1"><bordertype typevalue="line"/><color colorvalue="black"/></bordermodel></itempanemodel>
<itempanemodel panenumber="2"><bordermodel width="1"><bordertype typevalue="line"/><color colorvalue="black"/></bordermodel></itempanemodel>
</iteminfomodel>
<itemstimulusmodel><inpanesequencenumber panenumber="1" sequencenumber="1"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="2" rightpoints="2" toppoints="3"/></itemstimulusmodel>
<itemstemmodel><inpanesequencenumber panenumber="2" sequencenumber="1"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="2" rightpoints="2" toppoints="3"/></itemstemmodel>
<itemresponsemodel><inpanesequencenumber panenumber="2" sequencenumber="2"/><horizontalalignment horizontalalignmenttype="left"/><itemmarginmodel leftpoints="4" rightpoints="2" toppoints="3"/>
<choicelistmodel appearance="verticallayout"><choicemodel indicatorshape="oval" indicatoraction="fill" indicatorpointgap="1"/></choicelistmodel>
</itemresponsemodel>
</itemmodel>
';
INSERT INTO IBTPKG.TST_CMPNT VALUES (@p, 'GREPPTTWOPANE 000FMT000', 0, LENGTH(@b), 0, @b, CRC32(@b));

INSERT INTO IBTPKG.TST_CMPNT_DEP VALUES
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTPP100001000SES001'),
  (@p, 'GREPPTPP100001000SES001', 'GREPPTPP100001000TSS001'),
  (@p, 'GREPPTPP100001000TSS001', 'GREPPTPP100001000TST001'),
  (@p, 'GREPPTPP100001000TST001', 'GREPPTPP100001000TSP001'),
  (@p, 'GREPPTPP100001000TSP001', 'GREPPTPP100001000ITB001'),
  (@p, 'GREPPTPP100001000ITB001', 'GREPPTSAMPLE01000CTL001'),
  (@p, 'GREPPTPP100001000ITB001', 'GREPPTSAMPLE02000CTL001'),
  (@p, 'GREPPTPP100001000ITB001', 'GREPPTSAMPLE03000CTL001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTHELPTOOL000HLP001'),
  (@p, 'GREPPTPP100001000TSP001', 'GREPPTHELPMARK000HLP001'),
  (@p, 'GREPPTPP100001000TSP001', 'GREPPTHELPNEXT000HLP001'),
  (@p, 'GREPPTPP100001000TSP001', 'GREPPTHELPBACK000HLP001'),
  (@p, 'GREPPTPP100001000TSP001', 'GREPPTHELPTIME000HLP001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00001000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00002000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00003000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00004000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00005000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00006000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00007000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00008000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00011000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00021000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00022000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00017000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00019000MSG001'),
  (@p, 'GREPPTPP100001000PKG001', 'GREPPTMSG00073000MSG001'),
  (@p, 'GREPPTSAMPLE01000CTL001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTSAMPLE02000CTL001', 'GREPPTESSAY   000FMT000'),
  (@p, 'GREPPTSAMPLE03000CTL001', 'GREPPTTWOPANE 000FMT000'),
  (@p, 'GREPPTHELPTOOL000HLP001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTHELPMARK000HLP001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTHELPNEXT000HLP001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTHELPBACK000HLP001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTHELPTIME000HLP001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00001000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00002000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00003000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00004000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00005000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00006000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00007000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00008000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00011000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00021000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00022000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00017000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00019000MSG001', 'GREPPTONEPANE 000FMT000'),
  (@p, 'GREPPTMSG00073000MSG001', 'GREPPTONEPANE 000FMT000');

-- Administration: listed for every server instance, loaded since 2024, PRACTICE1 open until 2099, one form (FORM01,
-- the form of the session's form mapping) for the test set. The package key is kept encrypted with the server's
-- secret keys (ibt.delivery.server.secret.key1/2 of server.properties; written by EncryptionHelper.encrypt).
INSERT INTO IBTRES.TST_PKG_ADM (CMPNT_PKG_CDE, TST_PKG_LD_DTE, TST_PKG_EXPRTN_DTE, TST_PKG_DMD_LD_HR_CNT,
  TST_PKG_DMD_LD_FLG, SRVR_ID, ENCRYPT_PKG_KY_TXT, ENCRYPT_PKG_KY_DOWNLD_MNT_CNT, ACD_DOWNLD_MNT_CNT, PKG_DOWNLD_HRS_CNT, CRET_DTM)
VALUES (@p, '2024-01-01 00:00:00', '2099-12-31 00:00:00', 0, 'N', 'ALL',
  'rYXhBkvN9IF7DCYespKLN+/xpwaLNAXHiIpAIkqs+3SUDUrRDYtwzcQdg+PL0XLN', 0, 0, 0, '2024-01-01 00:00:00');
INSERT INTO IBTRES.TST_PKG_LST (CMPNT_PKG_CDE, RUN_MDE_CDE, XML_PRCS_MDE_CDE, XML_PRCS_RUL_CDE, PKG_TYP_NAM)
VALUES (@p, 'TSO', NULL, NULL, 'PRACTICE');
INSERT INTO IBTRES.ADM_LIST (ADM_LIST_ID, CMPNT_PKG_CDE, TST_ADM_CDE, TST_PKG_LD_DTE, TST_ADM_EXTNSN_FLG,
  TST_PKG_ADM_STRT_DTE, TST_PKG_ADM_END_DTE, CRET_DTM, CRET_LGN_UID)
VALUES (NEXT VALUE FOR IBTRES.ADM_LIST_ID_SEQ, @p, 'PRACTICE1', '2024-01-01 00:00:00', 'N', '2024-01-01 00:00:00',
  '2099-12-31 00:00:00', '2024-01-01 00:00:00', 'sample');
INSERT INTO IBTRES.TST_ADM_INFO (CMPNT_PKG_CDE, TST_ADM_CDE, TST_SET_CMPNT_ID, ADM_NAM, STRT_DTE, END_DTE,
  DLVY_MDE_CDE, IBIS_PGM_CDE, TST_CDE, CRET_DTM, CRET_LGN_UID)
VALUES (@p, 'PRACTICE1', 'GREPPTPP100001000TSS001', 'Practice Test 1', '2024-01-01 00:00:00', '2099-12-31 00:00:00',
  NULL, 'GRE', 'PPT', '2024-01-01 00:00:00', 'sample');
INSERT INTO IBTRES.TST_CNFGN (TST_CNFGN_NO, CMPNT_PKG_CDE, TST_SET_CMPNT_ID, TST_ADM_CDE, TST_CNFGN_VRSN_NO,
  TST_CNFGN_CNSTRNT_TXT, TST_CNFGN_TST_FRM_TXT, TST_CNFGN_WGT_NO, TST_CNFGN_CMT_TXT, CRET_DTM)
VALUES (1, @p, 'GREPPTPP100001000TSS001', 'PRACTICE1', 1, '000', 'FORM01', 1, 'sample', '2024-01-01 00:00:00');
