<?xml version="1.0" encoding="UTF-8"?>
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
