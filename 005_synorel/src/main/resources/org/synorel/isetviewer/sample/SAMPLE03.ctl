<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE item SYSTEM "item.dtd">
<item>
<item_information accession_number="SAMPLE03" cbt_format="twopane" response_type="multiple_choice" response_class="single_selection">
<item_response_information/>
<item_scoring_information max_points="1" key_set_format="integer"><keyset><integer_key value="3"/></keyset></item_scoring_information>
</item_information>
<item_content>
<stimulus_reference>
<paragraph>The lighthouse stood at the end of the rocky point for more than a hundred years. Every night its keeper climbed the spiral stairs, trimmed the wick and lit the great lamp, so that the fishing boats could find their way home through the fog.</paragraph>
<paragraph>When the lamp was at last replaced by an automatic light, the keeper's cottage became a small museum, and visitors now climb the same stairs to look out over the harbour.</paragraph>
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
