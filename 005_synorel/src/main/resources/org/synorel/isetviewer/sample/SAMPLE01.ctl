<?xml version="1.0" encoding="UTF-8"?>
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
