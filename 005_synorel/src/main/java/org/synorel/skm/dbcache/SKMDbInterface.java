/*
 * Builds SQL text for a scoring database; apart from getTriggerIndex, which maps a trigger name to
 * a position, every method returns a query, insert or stored-procedure call as a String and
 * executes nothing. Three argument styles are mixed. Some methods splice values into the text as
 * literals, either quoting them or expecting them already quoted. Some leave JDBC ? markers for a
 * prepared or callable statement, and some leave numbered {n} markers for the caller to
 * substitute, each number keeping one meaning across templates. Table names are qualified either
 * by a schemaName argument, prefixed verbatim, or by the skrSchemaName field, which
 * setSKRSchemaName must fill before the field-based builders run. Many key-based builders unpack a
 * fixed-width key into an id and a three-digit version before writing the where clause.
 */
package org.synorel.skm.dbcache;

public class SKMDbInterface implements InterfaceSKMDbInterface {

    public SKMDbInterface() {
    }

    /**
     * Trigger names indexed 0 to 5; getTriggerIndex fills them on its first call, detected by slot
     * 0 still being null, and the index of a name here is exactly the number that method returns.
     * Being static, the array is shared by every instance of the class.
     */
    private static final String[] triggerNames = new String[6];
    public static final String C_SEQ_NO$T_CHAR_ENTRY = "SEQ_NO";


  /**
   * Returns the position of trigger in the six-name table, compared case-insensitively, or -1 when
   * no name matches; for example endset gives 1 and ENDTEST gives 5. A null trigger throws
   * NullPointerException from equalsIgnoreCase, since the argument is the receiver of the call.
   */
  @Override
  public synchronized int getTriggerIndex (String trigger) {
    // Slot 0 is null only before the first call, so the six names are written once; keep their
    // order, because the returned index is the slot a name occupies.
    if (triggerNames[0] == null) {
      triggerNames[0] = "ENDITEM";
      triggerNames[1] = "ENDSET";
      triggerNames[2] = "ENDTABLE";
      triggerNames[3] = "ENDSECTION";
      triggerNames[4] = "ENDFORM";
      triggerNames[5] = "ENDTEST";
    }
    int i =-1;
    // The bound 5 is tied to the array length of 6, so adding a trigger name means changing both
    // the array size and this bound; the starting value -1 of i is overwritten by the loop.
    for ( i=0 ; i<=5 ; i++ ) {
      if ( trigger.equalsIgnoreCase(triggerNames[i]) )
        return (i);
    }
    return (-1);
  }

  /**
   * Selects every TEST_CMPNT_ID of one test unit version, sorted by id. The key is fixed-width:
   * characters 0 to 19 are the test unit id and 20 to 22 a three-digit version. For a key made of
   * twenty id characters followed by 012, the where clause compares TEST_UNIT_ID to those twenty
   * characters in quotes and TEST_UNIT_VRSN_NO to the bare number 12.
   */
  @Override
  public String buildTestUnitComponentListQuery(String schemaName, String key)
  {
    // substring throws StringIndexOutOfBoundsException when key is shorter than 23 characters; any
    // characters after the 23rd are ignored.
    String testUnitId = key.substring(0,20);
    String sversion = key.substring(20,23);
    // Parsing drops leading zeros and turns the version into a numeric literal appended without
    // quotes; a version part that is not digits throws NumberFormatException before any SQL is
    // produced.
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("TEST_CMPNT_ID");
    query.append(" from ");
    // schemaName is prefixed with no separator, so it has to end with a dot already: skr. gives
    // skr.TEST_CMPNT.
    query.append(schemaName);
    query.append("TEST_CMPNT");
    query.append(" where ");
    query.append("TEST_UNIT_ID");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("TEST_UNIT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("TEST_CMPNT_ID");

    return query.toString();
  }

  /**
   * Unlike the key-based builders, pin is compared whole against TEST_UNIT_ID23 with no splitting
   * and no version clause, and only components whose TST_CMPNT_TYP_CDE is the literal PIN are
   * returned, sorted by TEST_CMPNT_ID.
   */
  @Override
  public String buildTestUnitPinComponentListQuery(String schemaName,String pin)
  {
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("TEST_CMPNT_ID");
    query.append(" from ");
    query.append(schemaName);
    query.append("TEST_CMPNT");
    query.append(" where ");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(pin);
    query.append("'");
    query.append(" and ");
    query.append("TST_CMPNT_TYP_CDE");
    query.append(" = ");
    query.append("'");
    query.append("PIN");
    query.append("'");
    query.append(" order by ");
    query.append("TEST_CMPNT_ID");

    return query.toString();
  }

  /**
   * Counts the rows buildTestUnitComponentListQuery lists for the same key, using the same split
   * of 20 id characters plus a 3-digit version and the same where clause.
   */
  @Override
  public String buildTestUnitComponentListCountQuery(String schemaName,String key)
  {
    String testUnitId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("TEST_CMPNT");
    query.append(" where ");
    query.append("TEST_UNIT_ID");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("TEST_UNIT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append(" 1 ");

    return query.toString();
  }

  /**
   * Fetches the entry specifications of one score component version in ENTRY_SPEC_SEQ_NO order,
   * with the key split into a 20-character SCR_CMPNT_ID and a 3-digit SCR_CMPNT_VRSN_NO. Thirteen
   * columns are selected; their order fixes the 1-based JDBC positions, ENTRY_SPEC_SEQ_NO at 1
   * through INCR_VAL at 13, so inserting or moving a column shifts every later position.
   */
  @Override
  public String buildEntrySpecQuery(String schemaName,String key)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("ENTRY_SPEC_SEQ_NO"); //1
    query.append(",");
    query.append("ENTRY_CNT"); //2
    query.append(",");
    query.append("CNV_FLG"); //3
    query.append(",");
    query.append("LINEAR_FLG"); //4
    query.append(",");
    query.append("ENTRY_FMT"); //5
    query.append(",");
    query.append("MTHD_OF_LOCN"); //6
    query.append(",");
    query.append("ENTRY_WIDTH"); //7
    query.append(",");
    query.append("A_PARM"); //8
    query.append(",");
    query.append("B_PARM"); //9
    query.append(",");
    query.append("SORT_CDE");
    query.append(",");
    query.append("MIN_VAL");
    query.append(",");
    query.append("MAX_VAL");
    query.append(",");
    query.append("INCR_VAL");  //13

    query.append(" from ");
    query.append(schemaName);
    query.append("ENTRY_SPEC");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("ENTRY_SPEC_SEQ_NO");

    return query.toString();
  }


  /**
   * Lists the numeric entries of a score component version as ENTRY_SPEC_SEQ_NO, SEQ_NO and
   * NUM_ENTRY, ordered by entry spec and then by sequence, so all entries of spec 1 arrive before
   * those of spec 2 and each group is in SEQ_NO order.
   */
  @Override
  public String buildNumEntryQuery( String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(",");
    query.append("SEQ_NO");
    query.append(",");
    query.append("NUM_ENTRY");
    query.append(" from ");
    query.append(schemaName);
    query.append("NUM_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(",");
    query.append("SEQ_NO");

    return query.toString();
  }

  /**
   * Counts the rows buildNumEntryQuery returns for the same key; the where clause is identical and
   * no ordering is added.
   */
  @Override
  public String buildNumEntryCountQuery(String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("NUM_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);

    return query.toString();
  }

  /**
   * Narrows the count to one entry spec: sequenceNo is boxed and appended as a bare number, so
   * sequenceNo 3 adds ENTRY_SPEC_SEQ_NO = 3. For one key, these counts summed over every sequence
   * number equal the total from buildNumEntryCountQuery.
   */
  @Override
  public String buildNumEntrySequenceCountQuery( String schemaName, String key, int sequenceNo)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    Integer iseq = new Integer(sequenceNo);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("NUM_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" and ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(" = ");
    query.append(iseq);

    return query.toString();
  }

  /**
   * Character-entry counterpart of buildNumEntryQuery, with the same key split and the same
   * two-level ordering, reading the CHAR_ENTRY table and column instead of NUM_ENTRY.
   */
  @Override
  public String buildCharEntryQuery(String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    Integer iver = new Integer(key.substring(20,23));
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(",");
    query.append("SEQ_NO");
    query.append(",");
    query.append("CHAR_ENTRY");
    query.append(" from ");
    query.append(schemaName);
    query.append("CHAR_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(",");
    query.append("SEQ_NO");

      return query.toString();
  }

  /**
   * Prepared-statement form: the single ? takes the whole scr_cmpnt_id23 value with no id and
   * version split, and rows are ordered by entry_spec_seq_no and then by the char_entry text
   * rather than by seq_no. The schemaName argument supplies the prefix, not the skrSchemaName
   * field.
   */
  public String selectCharEntry(String schemaName)
  {
    StringBuffer query = new StringBuffer();
    query.append("select entry_spec_seq_no, seq_no, char_entry from ");
    query.append(schemaName);
    query.append("char_entry");
    query.append(" where ");
    query.append(" scr_cmpnt_id23 = ? order by entry_spec_seq_no, char_entry ");
    return query.toString();
  }


  /**
   * Counts the rows buildCharEntryQuery returns for the same key, with the same 20-plus-3 split.
   */
  @Override
  public String buildCharEntryCountQuery( String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    Integer iver = new Integer(key.substring(20,23));
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("CHAR_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);

      return query.toString();
  }

  /**
   * Pairs each character entry of entry spec 1 with the item key its text names and returns
   * CE.SEQ_NO with IK.RSP_OPTN_CNT. The first eight characters of the entry must equal
   * ITEM_KEY_ACSN_NO and the characters from position 9 on, converted by TO_NUMBER, must equal
   * ITEM_KEY_VRSN_NO. Being an inner join, entries with no matching item key give no row.
   */
  @Override
  public String buildItemKeyResponseCountQuery( String schemaName, String key)
    {
      String scrCmpntId = key.substring(0,20);
      Integer iver = new Integer(key.substring(20,23));
      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append("CE");
      query.append(".");
      query.append("SEQ_NO"); //1
      query.append(",");
      query.append("IK");
      query.append(".");
      query.append("RSP_OPTN_CNT");      //2
      query.append(" from ");
      query.append(schemaName);
      query.append("ITEM_KEY");
      query.append(" IK");
      query.append(",");
      query.append(schemaName);
      query.append("CHAR_ENTRY");
      query.append(" CE");
      query.append(" where ");
      query.append("CE");
      query.append(".");
      query.append("SCR_CMPNT_ID");
      query.append(" = ");
      query.append("'");
      query.append(scrCmpntId);
      query.append("'");
      query.append(" and ");
      query.append("CE");
      query.append(".");
      query.append("SCR_CMPNT_VRSN_NO");
      query.append(" = ");
      query.append(iver);
      query.append(" and ");
      query.append("CE");
      query.append(".");
      query.append("ENTRY_SPEC_SEQ_NO");
      query.append(" = ");
      query.append("1");
      query.append(" and ");
      query.append("IK");
      query.append(".");
      query.append("ITEM_KEY_ACSN_NO");
      query.append(" = ");
      // Oracle SUBSTR is 1-based: SUBSTR(x,1,8) equals Java x.substring(0,8), and SUBSTR(x,9,11)
      // takes up to eleven characters from the ninth, so an entry whose text after the first eight
      // characters is 003 matches version 3.
      query.append("SUBSTR(");
      query.append("CHAR_ENTRY");
      query.append(",1,8)");
      query.append(" and ");
      query.append("IK");
      query.append(".");
      query.append("ITEM_KEY_VRSN_NO");
      query.append(" = ");
      query.append("TO_NUMBER(SUBSTR(");
      query.append("CHAR_ENTRY");
      query.append(",9,11))");

      return query.toString();
    }

  /**
   * Reads one item key row with a different key layout from the component keys: characters 0 to 7
   * are ITEM_KEY_ACSN_NO and 8 to 10 the version, so key needs at least 11 characters. The
   * nineteen columns, RSP_CLASS at position 1 through ITM_KEY_SCR_CTGRY_CNT at 19, are in the same
   * order as the no-argument buildItemKeyQuery, so change both together.
   */
  @Override
  public String buildItemKeyQuery( String schemaName, String key)
  {
    // Eight accession characters followed by a three-digit version; eight characters followed by
    // 002 yields accession text in quotes and version 2 as a bare number.
    String itemKeyAcsnNo = key.substring(0,8);
    Integer iver = new Integer(key.substring(8,11));
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("RSP_CLASS"); //1
    query.append(",");
    query.append("RSP_TYP");
    query.append(",");
    query.append("RSP_OPTN_CNT");
    query.append(",");
    query.append("KEYSET_CNT");
    query.append(",");
    query.append("KEYSET_FMT");
    query.append(",");
    query.append("KEYSET_WGT_FLG");
    query.append(",");
    query.append("EQUIV_VAL");
    query.append(",");
    query.append("SCR_TYP");
    query.append(",");
    query.append("RSP_SORT_RULE");
    query.append(",");
    query.append("RIGHT_WGT");
    query.append(",");
    query.append("OMIT_WGT");
    query.append(",");
    query.append("NR_WGT");
    query.append(",");
    query.append("WRONG_WGT");
    query.append(",");
    query.append("RSP_EDIT_UNIQUE");
    query.append(",");
    query.append("RSP_DCML_OR_FRACTION");
    query.append(",");
    query.append("REQ_NO_DCML");
    query.append(",");
    query.append("MIN_RSP_CNT");
    query.append(",");
    query.append("MAX_RSP_CNT");
    query.append(",");
    query.append(" ITM_KEY_SCR_CTGRY_CNT  ");

    query.append(" from ");
    query.append(schemaName);
    query.append("ITEM_KEY");
    query.append(" where ");
    query.append("ITEM_KEY_ACSN_NO");
    query.append(" = ");
    query.append("'");
    query.append(itemKeyAcsnNo);
    query.append("'");
    query.append(" and ");
    query.append("ITEM_KEY_VRSN_NO");
    query.append(" = ");
    query.append(iver);

      return query.toString();
  }

  /**
   * Lists the keysets of one item key version in KEYSET_NO order, using the same 8-plus-3 key
   * split as buildItemKeyQuery.
   */
  @Override
  public String buildItemKeysetQuery( String schemaName, String key)
  {
    String itemKeyAcsnNo = key.substring(0,8);
    Integer iver = new Integer(key.substring(8,11));
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("KEYSET_NO"); //1
    query.append(",");
    query.append("KEYSET_WGT");
    query.append(",");
    query.append("RNG_ENDPT");
    query.append(",");
    query.append("MBR_CNT");

    query.append(" from ");
    query.append(schemaName);
    query.append("KEYSET");
    query.append(" where ");
    query.append("ITEM_KEY_ACSN_NO");
    query.append(" = ");
    query.append("'");
    query.append(itemKeyAcsnNo);
    query.append("'");
    query.append(" and ");
    query.append("ITEM_KEY_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("KEYSET_NO");

    return query.toString();
  }

  /**
   * Lists keyset members for the same 8-plus-3 key, ordered by KEYSET_NO and then SEQ_NO, so the
   * members of each keyset arrive together and in sequence; SEQ_NO drives the order but is not
   * returned.
   */
  @Override
  public String buildItemKeysetMemberQuery( String schemaName, String key)
  {
    String itemKeyAcsnNo = key.substring(0,8);
    Integer iver = new Integer(key.substring(8,11));

    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("KEYSET_NO"); //1
    query.append(",");
    query.append("INT_MBR");
    query.append(",");
    query.append("STR_MBR");

    query.append(" from ");
    query.append(schemaName);
    query.append("KEYSET_MBR");
    query.append(" where ");
    query.append("ITEM_KEY_ACSN_NO");
    query.append(" = ");
    query.append("'");
    query.append(itemKeyAcsnNo);
    query.append("'");
    query.append(" and ");
    query.append("ITEM_KEY_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" order by ");
    query.append("KEYSET_NO");
    query.append(",");
    query.append("SEQ_NO");

    return query.toString();
  }



  /**
   * This method returns the query to get the number of item table attributes
   * for a test component.
   */
  @Override
  public String buildItemTableAttributesQueryCount( String schemaName, String testUnitId, String componentId)
  {
    // testUnitId and componentId are compared whole, each in single quotes, with no key splitting.
    // The count reads TST_CMPNT_ATR_VAL alone, without the joins of buildItemTableAttributesQuery,
    // so a value row whose attribute or type value has no match is still counted.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_VAL");
    query.append(" where ");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("TEST_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(componentId);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query to get the values of item table attributes
   * for a test component.
   */
  @Override
  public String buildItemTableAttributesQuery( String schemaName, String testUnitId, String componentId)
  {
    // Three-way join: CMP selects the attribute-value rows of the component, ATR supplies the
    // attribute's XML text through TST_CMPNT_CDE_ATR, and VAL supplies the value text through both
    // TST_CMPNT_CDE_ATR and TST_CMPNT_ATR_TYP_VAL_SEQ_NO. Matching on both columns is what picks
    // one type value; without the sequence condition every value of the attribute would join.
    // Column 1 is the XML text and column 2 the value text.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_ATR_XML_TXT"); //1
    query.append(",");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_TXT");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_TYP_VAL");
    query.append(" VAL ");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR");
    query.append(" ATR ");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_VAL");
    query.append(" CMP ");
    query.append(" where ");
    query.append("CMP");
    query.append(".");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("CMP");
    query.append(".");
    query.append("TEST_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(componentId);
    query.append("'");
    query.append(" and ");
    query.append("CMP");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" and ");
    query.append("CMP");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" and ");
    query.append("CMP");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    query.append(" = ");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");

    return query.toString();
  }


  /**
   * Counts character entries of entry spec 1 for one component version; buildTableXrefListQuery
   * and buildItemTableItemOffsetIdListQuery list these same rows in SEQ_NO order.
   */
  @Override
  public String buildItemTableItemCountQuery( String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);

    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("CHAR_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" and ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(" = ");
    query.append("1");

    return query.toString();
  }

  /**
   * Returns only the CHAR_ENTRY text of entry spec 1, one row per entry, ordered by SEQ_NO, for
   * the same key split.
   */
  @Override
  public String buildTableXrefListQuery(String schemaName, String key)
  {
    String scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("CHAR_ENTRY");
    query.append(" from ");
    query.append(schemaName);
    query.append("CHAR_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" and ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(" = ");
    query.append("1");
    query.append(" order by ");
    query.append("SEQ_NO");

      return query.toString();
  }

  /**
   * Same rows and order as buildTableXrefListQuery, with SEQ_NO added as column 1 ahead of the
   * CHAR_ENTRY text so each entry arrives with its sequence value.
   */
  @Override
  public String buildItemTableItemOffsetIdListQuery( String schemaName, String key)
  {
    String  scrCmpntId = key.substring(0,20);
    String sversion = key.substring(20,23);
    Integer iver = new Integer(sversion);

    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("SEQ_NO")     ;  //1
    query.append(",");
    query.append("CHAR_ENTRY");
    query.append(" from ");
    query.append(schemaName);
    query.append("CHAR_ENTRY");
    query.append(" where ");
    query.append("SCR_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(scrCmpntId);
    query.append("'");
    query.append(" and ");
    query.append("SCR_CMPNT_VRSN_NO");
    query.append(" = ");
    query.append(iver);
    query.append(" and ");
    query.append("ENTRY_SPEC_SEQ_NO");
    query.append(" = ");
    query.append("1");
    query.append(" order by ");
    query.append("SEQ_NO");

      return query.toString();
  }


  /**
   * Filters the component's character entries across every entry spec, since ENTRY_SPEC_SEQ_NO is
   * not restricted here, to those whose SEQ_NO begins with offset. substr(SEQ_NO,1,8) yields at
   * most eight characters, so only an eight-character offset can match a longer SEQ_NO. No order
   * by is added.
   */
  @Override
  public String buildItemTableItemOffsetQuery( String schemaName, String key, String offset)
    {
      String  scrCmpntId = key.substring(0,20);
      String sversion = key.substring(20,23);
      Integer iver = new Integer(sversion);


      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append("SEQ_NO")     ;  //1
      query.append(",");
      query.append("CHAR_ENTRY");
      query.append(" from ");
      query.append(schemaName);
      query.append("CHAR_ENTRY");
      query.append(" where ");
      query.append("SCR_CMPNT_ID");
      query.append(" = ");
      query.append("'");
      query.append(scrCmpntId);
      query.append("'");
      query.append(" and ");
      query.append("SCR_CMPNT_VRSN_NO");
      query.append(" = ");
      query.append(iver);
      query.append(" and ");
      query.append( " substr ");
      query.append("(");
      query.append("SEQ_NO");
      query.append(",1,8)");
      query.append(" = ");
      query.append("'");
      query.append(offset);
      query.append("'");

        return query.toString();
  }

  /**
   * Same filter shape as buildItemTableItemOffsetQuery but on characters 9 to 11 of SEQ_NO,
   * compared as quoted text; leading zeros therefore matter, and version 7 has to be passed as 007
   * to match a stored 007.
   */
  @Override
  public String buildItemTableItemVersionQuery( String schemaName, String key, String version)
     {
       String  scrCmpntId = key.substring(0,20);
       String sversion = key.substring(20,23);
       Integer iver = new Integer(sversion);


       StringBuffer query = new StringBuffer();
       query.append(" select ");
       query.append("SEQ_NO")     ;  //1
       query.append(",");
       query.append("CHAR_ENTRY");
       query.append(" from ");
       query.append(schemaName);
       query.append("CHAR_ENTRY");
       query.append(" where ");
       query.append("SCR_CMPNT_ID");
       query.append(" = ");
       query.append("'");
       query.append(scrCmpntId);
       query.append("'");
       query.append(" and ");
       query.append("SCR_CMPNT_VRSN_NO");
       query.append(" = ");
       query.append(iver);
       query.append(" and ");
       query.append( " substr ");
       query.append("(");
       query.append("SEQ_NO");
       query.append(",9,3)");
       query.append(" = ");
       query.append("'");
       query.append(version);
       query.append("'");

         return query.toString();
   }

  /**
   * Matches SEQ_NO exactly against itemId11, which is appended with no quotes, so the caller
   * supplies it in the form the SQL needs, already quoted when compared as text.
   */
  @Override
  public String buildItemTableItemId11Query( String schemaName, String key, String itemId11)
   {
       String  scrCmpntId = key.substring(0,20);
       String sversion = key.substring(20,23);
       Integer iver = new Integer(sversion);


       StringBuffer query = new StringBuffer();
       query.append(" select ");
       query.append("SEQ_NO")     ;  //1
       query.append(",");
       query.append("CHAR_ENTRY");
       query.append(" from ");
       query.append(schemaName);
       query.append("CHAR_ENTRY");
       query.append(" where ");
       query.append("SCR_CMPNT_ID");
       query.append(" = ");
       query.append("'");
       query.append(scrCmpntId);
       query.append("'");
       query.append(" and ");
       query.append("SCR_CMPNT_VRSN_NO");
       query.append(" = ");
       query.append(iver);
       query.append(" and ");
       query.append("SEQ_NO");
       query.append(" = ");
       query.append(itemId11);

         return query.toString();
  }


  /**
   * Lists a test unit version's component ids whose characters 18 to 20 (1-based, substring(17,20)
   * in Java) equal pattern; the comparison uses = and not LIKE, so % and _ in pattern are matched
   * literally.
   */
  @Override
  public String buildTestUnitComponentQuery( String schemaName, String key, String pattern)
   {
      String testUnitId = key.substring(0,20);
      String sversion = key.substring(20,23);
      Integer iver = new Integer(sversion);
      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append("TEST_CMPNT_ID");
      query.append(" from ");
      query.append(schemaName);
      query.append("TEST_CMPNT");
      query.append(" where ");
      query.append("TEST_UNIT_ID");
      query.append(" = ");
      query.append("'");
      query.append(testUnitId);
      query.append("'");
      query.append(" and ");
      query.append("TEST_UNIT_VRSN_NO");
      query.append(" = ");
      query.append(iver);
      query.append(" and ");
      query.append( " substr ");
      query.append("(");
      query.append("TEST_CMPNT_ID");
      query.append(",18,3)");
      query.append(" = ");
      query.append("'");
      query.append(pattern);
      query.append("'");

      return query.toString();
  }

  /**
   * Counts a template's components of one type: TST_TPC_CDE must equal templateId and characters
   * 18 to 20 of TST_CMPNT_CDE must equal componentType. The three-argument
   * buildScoreTemplateComponentTypeQuery lists those same codes.
   */
  @Override
  public String buildScoreTemplateComponentTypeCountQuery( String schemaName, String templateId, String componentType)
  {
      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append(" count(*) ");
      query.append(" from ");
      query.append(schemaName);
      query.append("TST_TPC_CMPNT");
      query.append(" where ");
      query.append("TST_TPC_CDE");
      query.append(" = ");
      query.append("'");
      query.append(templateId);
      query.append("'");
      query.append(" and ");
      query.append("SUBSTR(");
      query.append("TST_CMPNT_CDE");
      query.append(",18,3)");
      query.append(" = ");
      query.append("'");
      query.append(componentType);
      query.append("'");
      query.append(" order by ");
      query.append(" 1 ");

    return query.toString();
  }

  /**
   * Counts the set that the four-argument buildScoreTemplateComponentTypeQuery lists, by wrapping
   * the same union in select count(*) from ( ... ). The two builders repeat the SQL text rather
   * than sharing it, so an edit to one belongs in the other.
   */
  @Override
  public String buildScoreTemplateComponentTypeCountQuery( String schemaName, String template, String suffix, String[] code)
  {
    StringBuffer qry = new StringBuffer();
    qry.append(" select ");
    qry.append(" count(*) ");
    qry.append(" from ");
    qry.append("( ");

    qry.append("select ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_TPC_CMPNT");
    qry.append(" where ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_TPC_CDE");
    qry.append(" = ");
    qry.append("'");
    qry.append(template);
    qry.append("'");
    qry.append(" and ");

    // buf becomes an IN list of three-character prefixes, one per code element, so codes ABCxyz
    // and DEF give ('ABC','DEF'). It is built once and used twice, in the direct selection and in
    // the START WITH seed. An element shorter than three characters throws
    // StringIndexOutOfBoundsException, and a null array or element throws NullPointerException.
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    for(int i=0; i < code.length;i++)
    {
      if (i > 0) buf.append(",");
      buf.append("'");
      buf.append(code[i].substring(0,3));
      buf.append("'");
    }
    buf.append(")");

    // First half of the union: template components whose characters 15 to 17 fall in the prefix
    // list and whose characters 18 to 20 equal suffix.
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",15,3) in ");
    qry.append(buf);

    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");

    // Second half walks TST_SCR_PARM as a tree with Oracle START WITH and CONNECT BY. The seed is
    // the parameter codes of components that pass the same template, prefix and suffix tests as
    // the first half. The walk repeatedly takes rows whose TST_CMPNT_CDE_SPEC equals the previous
    // row's TST_CMPNT_CDE_PARM, and UNION merges both halves, removing duplicate codes.
    qry.append(" UNION ");
    qry.append(" select ");
    qry.append("DISTINCT ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_SCR_PARM");
    qry.append(" START WITH ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" in ");
    qry.append("(");
    qry.append(" select ");
    qry.append("DISTINCT ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_TPC_CMPNT");
    qry.append(",");
    qry.append(schemaName);
    qry.append("TST_SCR_PARM");
    qry.append(" where ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_TPC_CDE");
    qry.append(" = ");
    qry.append("'");
    qry.append(template);
    qry.append("'");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",15,3)");
    qry.append(" in ");
    qry.append(buf);
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");
    qry.append(" and ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" = ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");
    qry.append(")");
    // PRIOR marks the parent row, so a child is a row whose TST_CMPNT_CDE_SPEC equals the parent's
    // TST_CMPNT_CDE_PARM; the suffix test has no PRIOR and applies to the child, so a branch ends
    // at the first parameter code with another suffix.
    qry.append(" CONNECT BY PRIOR ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" = ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");

    qry.append(")");

    return qry.toString();
  }


  /**
   * Three-argument form with neither the prefix list nor the parameter-tree walk: only the
   * template's components whose characters 18 to 20 equal suffix, ordered by code.
   */
  @Override
  public String buildScoreTemplateComponentTypeQuery( String schemaName, String template, String suffix)
  {
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("TST_CMPNT_CDE");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_TPC_CMPNT");
    query.append(" where ");
    query.append("TST_TPC_CDE");
    query.append(" = ");
    query.append("'");
    query.append(template);
    query.append("'");
    query.append(" and ");
    query.append("SUBSTR(");
    query.append("TST_CMPNT_CDE");
    query.append(",18,3)");
    query.append(" = ");
    query.append("'");
    query.append(suffix);
    query.append("'");
    query.append(" order by ");
    query.append("TST_CMPNT_CDE");

    return  query.toString();
  }


  /**
   * Returns the codes that the five-argument count builder counts, sorted; the union halves are
   * built exactly as there, first the direct components, then the CONNECT BY walk over
   * TST_SCR_PARM.
   */
  @Override
  public String buildScoreTemplateComponentTypeQuery( String schemaName, String template, String suffix, String[] code)
  {
    StringBuffer qry = new StringBuffer();
    qry.append(" select ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_TPC_CMPNT");
    qry.append(" where ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_TPC_CDE");
    qry.append(" = ");
    qry.append("'");
    qry.append(template);
    qry.append("'");
    qry.append(" and ");

    // Built the same way as the IN list in the count builder and likewise inserted twice, so a
    // change to the list format belongs in both builders and both places.
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    for(int i=0; i < code.length;i++)
    {
      if (i > 0) buf.append(",");
      buf.append("'");
      buf.append(code[i].substring(0,3));
      buf.append("'");
    }
    buf.append(")");

    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",15,3) in ");
    qry.append(buf);

    qry.append(" and ");

    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");

    qry.append(" UNION ");
    qry.append(" select ");
    qry.append("DISTINCT ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_SCR_PARM");
    qry.append(" START WITH ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" in ");
    qry.append("(");
    qry.append(" select ");
    qry.append("DISTINCT ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_TPC_CMPNT");
    qry.append(",");
    qry.append(schemaName);
    qry.append("TST_SCR_PARM");
    qry.append(" where ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_TPC_CDE");
    qry.append(" = ");
    qry.append("'");
    qry.append(template);
    qry.append("'");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",15,3)");
    qry.append(" in ");
    qry.append(buf);
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");
    qry.append(" and ");
    qry.append("TST_SCR_PARM");
    qry.append(".");      
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" = ");
    qry.append("TST_TPC_CMPNT");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");
    qry.append(")");
    qry.append(" CONNECT BY PRIOR ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(" = ");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" and ");
    qry.append("SUBSTR(");
    qry.append("TST_SCR_PARM");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(",18,3) = ");
    qry.append("'");
    qry.append(suffix);
    qry.append("'");

    // order by 1 applies to the whole union, sorting the combined codes by the only selected
    // column.
    qry.append(" order by ");
    qry.append(" 1 ");

    return  qry.toString();
  }

  /**
   * Joins score operation A, score specification B and component C for one score component: B
   * links to C through TST_CMPNT_CDE_SPEC, A to B through TST_SCR_OPRN_CDE, and C is pinned to
   * cmpntId. Sixteen columns come back: A's TST_SCR_OPRN_CLS_NAM at position 1, B's collection
   * code second, C's name, description and lock flag at 11 to 13, and B's rounding and output
   * format columns at 14 to 16. A component lacking a spec or operation row gives no row.
   */
  @Override
  public String buildScoreDefinitionQuery(String schemaName, String cmpntId)
  {
    StringBuffer qry = new StringBuffer();
    qry.append(" select ");
    qry.append("A");
    qry.append(".");
    qry.append("TST_SCR_OPRN_CLS_NAM");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_CLCTN");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_EVNT_TRGR_TXT");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_TST_ITM_MIN_RSP_NO");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_TST_ITM_TBL_RSP_NO");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_NULL_SCR_FLG");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_RPT_PRNT_FLG");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_SPEC_RPT_SCRN_FLG");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("TST_SCR_SPEC_RPT_EXPTN_FLG");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("TST_SCR_SPEC_AIS_FLS");
    qry.append(",");
    qry.append("C");
    qry.append(".");
    qry.append("TST_CMPNT_NAM");
    qry.append(",");
    qry.append("C");
    qry.append(".");
    qry.append("TST_CMPNT_DESC");
    qry.append(",");
    qry.append("C");
    qry.append(".");
    qry.append("TST_CMPNT_PKG_LCK_FLG");
    qry.append(" ,");
    qry.append("B");
    qry.append(".");
    qry.append("TST_SCR_RND_CDE");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("TST_SCR_RND_MASK_CDE");
    qry.append(",");
    qry.append("B");
    qry.append(".");
    qry.append("SCR_OUTPT_FRMT_TXT");
    
    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_SCR_OPRN");
    qry.append(" A");
    qry.append(",");
    qry.append(schemaName);
    qry.append("TST_SCR_SPEC");
    qry.append(" B");
    qry.append(",");
    qry.append(schemaName);
    qry.append("TST_CMPNT");
    qry.append(" C");
    qry.append(" where ");
    qry.append("A");
    qry.append(".");
    qry.append("TST_SCR_OPRN_CDE");
    qry.append(" = ");
    qry.append("B");
    qry.append(".");
    qry.append("TST_SCR_OPRN_CDE");
    qry.append(" and ");
    qry.append("B");
    qry.append(".");
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" = ");
    qry.append("C");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" and ");
    qry.append("C");
    qry.append(".");
    qry.append("TST_CMPNT_CDE");
    qry.append(" = ");
    qry.append("'");
    qry.append(cmpntId);
    qry.append("'");

    return qry.toString();
  }

  /**
   * Lists the parameters of a score specification in TST_SCR_PARM_SEQ_NO order; TST_CMPNT_CDE_PARM
   * is the column the CONNECT BY walk in the score template builders follows to the next
   * specification.
   */
  @Override
  public String buildScoreParametersQuery(String schemaName, String componentCode)
  {
    StringBuffer qry = new StringBuffer();
    qry.append(" select ");

    qry.append("TST_SCR_PARM_SEQ_NO");
    qry.append(",");
    qry.append("TST_CMPNT_CDE_PARM");
    qry.append(",");
    qry.append("TST_SCR_PARM_TXT");

    qry.append(" from ");
    qry.append(schemaName);
    qry.append("TST_SCR_PARM");
    qry.append(" where ");
    qry.append("TST_CMPNT_CDE_SPEC");
    qry.append(" = ");
    qry.append("'");
    qry.append(componentCode);
    qry.append("'");
    qry.append(" order by ");
    qry.append("TST_SCR_PARM_SEQ_NO");

      return qry.toString();
  }


  /**
   * Counts the TST_CMPNT_TRNSF rows that buildTransformerSequenceQuery returns for the same
   * componentCode.
   */
  @Override
  public String buildTransformerSequenceCountQuery( String schemaName, String componentCode)
    {
      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append(" count(*) ");
      query.append(" from ");
      query.append(schemaName);
      query.append("TST_CMPNT_TRNSF");
      query.append(" where ");
      query.append("TST_CMPNT_CDE");
      query.append(" = ");
      query.append("'");
      query.append(componentCode);
      query.append("'");

      return query.toString();
    }

  /**
   * This method returns the query to select the transformer scores for a table
   * transformer
   */
  @Override
  public String buildTransformerSequenceQuery( String schemaName, String componentCode)
      {
      // Seven columns: the trigger text first, then the four SPSTN and EPSTN numbers for source
      // and target, then the two pattern names; rows follow TST_CMPNT_TRNSF_SEQ_NO, which is not
      // itself returned.
      StringBuffer query = new StringBuffer();
      query.append(" select ");
      query.append("TST_CMPNT_TRNSF_EVNT_TRGR_TXT");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_SRC_SPSTN_NO");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_SRC_EPSTN_NO");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_TRGT_SPSTN_NO");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_TRGT_EPSTN_NO");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_SRC_PATRN_NAM");
      query.append(",");
      query.append("TST_CMPNT_TRNSF_TRGT_PATRN_NAM");
      query.append(" from ");
      query.append(schemaName);
      query.append("TST_CMPNT_TRNSF");
      query.append(" where ");
      query.append("TST_CMPNT_CDE");
      query.append(" = ");
      query.append("'");
      query.append(componentCode);
      query.append("'");
      query.append(" order by ");
      query.append("TST_CMPNT_TRNSF_SEQ_NO");

      return query.toString();
  }


  /**
   * This method returns the query for the trigger event of a collection
   */
  @Override
  public String buildCollectionTriggerEventQuery( String schemaName, String componentCode)
  {
    // Selects by TST_CMPNT_CDE_CLCTN, the same column name buildScoreDefinitionQuery returns as
    // its second column, and returns the stored trigger text for that collection.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("TST_CMPNT_CLCTN_EVNT_TRGR_TXT");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_CLCTN");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_CLCTN");
    query.append(" = ");
    query.append("'");
    query.append(componentCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for the filter count of an item collection
   */
  @Override
  public String buildCollectionFilterCountQuery( String schemaName, String componentCode)
  {
    // Counts the filters that buildCollectionFilterListQuery lists for the same collection code.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_CLCTN_CRTA");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_CLCTN");
    query.append(" = ");
    query.append("'");
    query.append(componentCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for the list of filters of an item collection
   */
  @Override
  public String buildCollectionFilterListQuery( String schemaName, String componentCode)
  {
    // Returns TST_CMPNT_CDE_FIL values, each usable as the filterCode argument that the filter
    // builders below match against that column; no order by is added.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_CLCTN_CRTA");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_CLCTN");
    query.append(" = ");
    query.append("'");
    query.append(componentCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query to select the ignore case and exclusion
   * flags for a filter
   */
  @Override
  public String buildFilterCaseAndExclusionFlagsQuery( String schemaName, String filterCode)
  {
    // Reads the two flags of one filter from SCR_SLCTN_CRTA, keyed on TST_CMPNT_CDE_FIL, in the
    // order ignore flag then exclusion flag.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("SCR_SLCTN_CRTA_IGNR_FLG");
    query.append(",");
    query.append("SCR_SLCTN_CRTA_EXCL_FLG");
    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for the attribute count for item collection
   * filter
   */
  @Override
  public String buildFilterAttributeCountQuery( String schemaName, String filterCode)
  {
    // Counts SCR_SLCTN_CRTA_ATR rows for the filter; buildFilterAttributeListQuery joins these
    // rows to their attribute and type-value text.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append(" count(*) ");
    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA_ATR");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for the list of attributes for the item collection
   * filter
   */
  @Override
  public String buildFilterAttributeListQuery( String schemaName, String filterCode)
  {
    // Same join shape as buildItemTableAttributesQuery with FIL in place of CMP: attribute XML
    // text through TST_CMPNT_CDE_ATR, value text through that code together with
    // TST_CMPNT_ATR_TYP_VAL_SEQ_NO.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("ATRTYP");
    query.append(".");
    query.append("TST_CMPNT_ATR_XML_TXT");
    query.append(",");
    query.append("ATRVAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_TXT");
    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR");
    query.append(" ATRTYP ");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_TYP_VAL");
    query.append(" ATRVAL ");
    query.append(",");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA_ATR");
    query.append(" FIL ");
    query.append(" where ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    query.append(" and ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("ATRTYP");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");

    query.append(" and ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("ATRVAL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");

    query.append(" and ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    query.append(" = ");
    query.append("ATRVAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");

    return query.toString();
  }

  /**
   * This method returns the query for the item id11 count for item collection
   * filter
   */
  @Override
  public String buildFilterItemId11CountQuery( String schemaName, String filterCode)
  {
    // Counts SCR_CRTA_LIST rows for the filter, the same rows buildFilterItemId11ListQuery lists.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append(" count(*) ");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_CRTA_LIST");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for item id11 list for item collection
   * filter
   */
  @Override
  public String buildFilterItemId11ListQuery(String schemaName, String filterCode)
  {
    // Returns only SCR_CRTA_LIST_ITM_ACSN_NO for the filter, with no ordering.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append("SCR_CRTA_LIST_ITM_ACSN_NO");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_CRTA_LIST");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    return query.toString();
  }


  /**
   * This method returns the query for the position count for item collection
   * filter
   */
  @Override
  public String buildFilterPositionCountQuery( String schemaName, String filterCode)
  {
    // Counts SCR_SLCTN_CRTA_RUL rows for the filter; buildFilterPositionListQuery returns their
    // contents.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append(" count(*) ");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA_RUL");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for item position list for item collection
   * filter
   */
  @Override
  public String buildFilterPositionListQuery(String schemaName, String filterCode)
   {
    // Each rule yields its SPSTN and EPSTN numbers and an exclusion flag; ordering by
    // SCR_SLCTN_CRTA_RUL_SEQ_NO, which is not returned, keeps the rules in their stored sequence.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append("SCR_SLCTN_CRTA_RUL_SPSTN_NO");
    query.append(",");
    query.append("SCR_SLCTN_CRTA_RUL_EPSTN_NO");
    query.append(",");
    query.append("SCR_SLCTN_CRTA_RUL_EXCL_FLG");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA_RUL");
    query.append(" where ");
    query.append("TST_CMPNT_CDE_FIL");
    query.append(" = ");
    query.append("'");
    query.append(filterCode);
    query.append("'");
    query.append(" order by ");
    query.append("SCR_SLCTN_CRTA_RUL_SEQ_NO");

    return query.toString();
  }

  /**
   * This method returns the query to get the number of item table attributes
   * for an item
   */
  @Override
  public String buildItemTableItemAttributeCountQuery( String schemaName, String testUnitId, String componentId)
  {
    // Counts TST_CMPNT_ITM_ATR rows of the component without the attrId filter or the joins that
    // buildItemAttributeListQuery adds, so it spans every item attribute of the component.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append(" count(*) ");

    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_ITM_ATR");
    query.append(" ITM ");
    query.append(" where ");
    query.append("ITM");
    query.append(".");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TEST_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(componentId);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query to get  item table attribute  values
   * for an item
   */
  @Override
  public String buildItemAttributeListQuery( String schemaName, String testUnitId, String componentId, String attrId)
{
    // Like buildItemTableAttributesQuery but over TST_CMPNT_ITM_ATR, with an extra test
    // TST_CMPNT_ITM_ATR_ACSN_NO = attrId, so only the XML text and value text of that one item
    // attribute come back.
    StringBuffer query = new StringBuffer();

    query.append(" select ");
    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_ATR_XML_TXT"); //1
    query.append(",");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_TXT");

    query.append(" from ");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_TYP_VAL");
    query.append(" VAL ");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR");
    query.append(" ATR ");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ITM_ATR");
    query.append(" ITM ");
    query.append(" where ");
    query.append("ITM");
    query.append(".");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TEST_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(componentId);
    query.append("'");

    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TST_CMPNT_ITM_ATR_ACSN_NO");
    query.append(" = ");
    query.append("'");
    query.append(attrId);
    query.append("'");

    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");

    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");

    query.append(" and ");
    query.append("ITM");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    query.append(" = ");
    query.append("VAL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");


    return query.toString();
  }


  /**
   * This method returns the query for the raw content of the component blob
   */
  @Override
  public String buildBlobComponentQuery( String schemaName, String blobId)
  {
    // Matches SCR_CMPNT_BLB_ID23 against the whole quoted blobId and returns the content column
    // first and its description second.
    StringBuffer query = new StringBuffer();
    query.append(" select ");
    query.append("SCR_CMPNT_BLB");
    query.append(",");
    query.append("SCR_CMPNT_BLB_DESC");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_CMPNT_BLB");
    query.append(" where ");
    query.append("SCR_CMPNT_BLB_ID23");
    query.append(" = ");
    query.append("'");
    query.append(blobId);
    query.append("'");

    return query.toString();
  }

  /**
   * This method returns the query for the filters matching the attributes
   * of a test component
   */
  @Override
  public String buildCompAttributeFilterQuery( String schemaName, String testUnitId, String componentId)
  {
    // Finds filters whose attribute criteria match the component's stored attribute values: a
    // SCR_SLCTN_CRTA_ATR row qualifies when both its attribute code and type-value sequence equal
    // those of one of the component's TST_CMPNT_ATR_VAL rows. With no DISTINCT, a filter matching
    // on several attributes appears once per match.
    StringBuffer query = new StringBuffer();
    query.append(" select ");

    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_CDE_FIL");

    query.append(" from ");
    query.append(schemaName);
    query.append("SCR_SLCTN_CRTA_ATR");
    query.append(" FIL");
    query.append(",");
    query.append(schemaName);
    query.append("TST_CMPNT_ATR_VAL");
    query.append(" ATR");
    query.append(" where ");

    query.append("ATR");
    query.append(".");
    query.append("TEST_UNIT_ID23");
    query.append(" = ");
    query.append("'");
    query.append(testUnitId);
    query.append("'");
    query.append(" and ");

    query.append("ATR");
    query.append(".");
    query.append("TEST_CMPNT_ID");
    query.append(" = ");
    query.append("'");
    query.append(componentId);
    query.append("'");
    query.append(" and ");

    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");
    query.append(" = ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_CDE_ATR");

    query.append(" and ");
    query.append("ATR");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    query.append(" = ");
    query.append("FIL");
    query.append(".");
    query.append("TST_CMPNT_ATR_TYP_VAL_SEQ_NO");

    return query.toString();
  }

  /**
   * This method returns the query for the QC tolerance simulations of a
   * test program
   */
  @Override
  public String buildQCSimulationsQuery( String schemaName, String sTestPgmCode)
  {
    // Lists QC_TLRNC rows for one test program in QC_SEQ_NO order, returning that sequence number,
    // the score code and the threshold.
    StringBuffer query = new StringBuffer();

    query.append(" select ");
    query.append("QC_SEQ_NO");
    query.append(",");
    query.append("QC_TLRNC_SCR_CDE");
    query.append(",");
    query.append("QC_TLRNC_CMPRSN_TRSHLD_SCR");

    query.append(" from ");
    query.append(schemaName);
    query.append("QC_TLRNC");
    query.append(" where ");

    query.append("TST_PGM_CDE");
    query.append(" = ");
    query.append("'");
    query.append(sTestPgmCode);
    query.append("'");

    query.append(" order by ");
    query.append("QC_SEQ_NO");


    return query.toString();
  }

  /**
   * Schema prefix for the builders that take no schemaName argument. It starts null, and
   * StringBuffer.append writes a null String as the text null, so setSKRSchemaName has to run
   * before any of those builders.
   */
  private String skrSchemaName;

  /**
   * @return String
   */
  public String getSKRSchemaName() {
    return skrSchemaName;
  }

  /**
   * @param schemaName String
   */
  public void setSKRSchemaName(String schemaName) {
    // Appends a dot only when missing, so skr and skr. both store skr.; a null argument throws
    // NullPointerException from endsWith.
    if (!schemaName.endsWith("."))
      schemaName += '.';
    this.skrSchemaName = schemaName;
  }


  /**
   * {1} is left for the caller to replace and is not quoted here, so the substituted value brings
   * its own quoting. Across these templates {1} always marks test_unit_id23, {2} scr_cmpnt_id23
   * and {3} item_key_acsn_no, so one set of numbered values can fill several templates.
   */
  public String SelectQClockCheck() {
   StringBuffer buf = new StringBuffer();

   buf.
       append("SELECT qc_lock"
       ).
       append(" FROM ").append(skrSchemaName).append("test_unit").
       append(" WHERE test_unit_id23 = {1}");

   return buf.toString();
 }

 /**
  * Reads skr.test_unit by that fixed name rather than through skrSchemaName, so setSKRSchemaName
  * does not change the table this count targets.
  */
 public String SelectdoesTestingUnitExist() {
   StringBuffer buf = new StringBuffer();

   buf.
       append("select count(*)"
       ).
       append(" from skr.test_unit").
       append(" WHERE test_unit_id23 = {1}");

   return buf.toString();
 }

 /**
  * Stored-procedure call text for a callable statement, with one ? and the package qualified by
  * skrSchemaName; CallunlockTestingUnit further down calls UnlockTestingUnit under the fixed skr.
  * prefix instead.
  */
 public String CallunLockTestingUnit() {
      StringBuffer buf = new StringBuffer();
      buf.
          append("call ").
          append(skrSchemaName).
          append("skr_util.unLockTestingUnit (?)");
      return buf.toString();
  }
/**
 * One-argument call, with the package qualified by skrSchemaName.
 */
public String CallmildScrubTestingUnit() {
     StringBuffer buf = new StringBuffer();
     buf.
         append("call ").
         append(skrSchemaName).
         append("skr_util.mildScrubTestingUnit (?)");
     return buf.toString();
 }


 /**
  * Two ? markers, bound in order as the two arguments of insertTestingUnit.
  */
 public String CallinsertTestingUnit() {
   StringBuffer buf = new StringBuffer();
   buf.
       append("call ").
       append(skrSchemaName).
       append("skr_util.insertTestingUnit(?,?)");
   return buf.toString();
 }


 /**
  * Values pair with columns by position: {2} fills SCR_CMPNT_ID23 and {30} to {33} fill NAME,
  * DESCRP, SOURCE and PKG_LOCK in turn.
  */
 public String insertScoreComponent() {
  StringBuffer buf = new StringBuffer();

  buf.
      append("insert into ").
      append(skrSchemaName).
      append("scr_cmpnt ").
      append("(SCR_CMPNT_ID23, NAME, DESCRP, SOURCE,PKG_LOCK) ").
      append("VALUES ({2}, {30},{31},{32},{33})");

  return buf.toString();
}

/**
 * {1} fills test_unit_id23 and {40} fills test_cmpnt_id, the rows the test component readers above
 * select.
 */
public String insertTestComponent() {
  StringBuffer buf = new StringBuffer();

  buf.
      append("INSERT INTO ").
      append(skrSchemaName).
      append("test_cmpnt ").
      append("(test_unit_id23, test_cmpnt_id)").
      append(" VALUES ({1},{40})");
  return buf.toString();
}

/**
 * Six columns and six markers: {2} for SCR_CMPNT_ID23, then {50} to {54} for ENTRY_SPEC_SEQ_NO,
 * ENTRY_CNT, DESCRP, entry_FMT and ENTRY_WIDTH in that order.
 */
public String insertEntrySpec() {
  StringBuffer buf = new StringBuffer();

  buf.
      append("INSERT INTO ").
      append(skrSchemaName).
      append("entry_spec (SCR_CMPNT_ID23, ").
      append(" ENTRY_SPEC_SEQ_NO,ENTRY_CNT, ").
      append(" DESCRP,entry_FMT,ENTRY_WIDTH) ").
      append(" VALUES ({2},{50},{51},{52},{53},{54})");
  return buf.toString();
}


 /**
  * {2} for SCR_CMPNT_ID23, then {60}, {61} and {62} for ENTRY_SPEC_SEQ_NO, SEQ_NO and CHAR_ENTRY,
  * the columns the char entry readers above select.
  */
 public String insertCharEntry() {
   StringBuffer buf = new StringBuffer();

   buf.
       append("INSERT INTO ").
       append(skrSchemaName).
       append("char_entry ").
       append("(SCR_CMPNT_ID23, ENTRY_SPEC_SEQ_NO, ").
       append("SEQ_NO,CHAR_ENTRY) ").
       append(" VALUES ({2},{60},{61},{62})");


   return buf.toString();
 }

 /**
  * Qualified with the fixed skr. prefix rather than skrSchemaName; one ? argument.
  */
 public String CallapplyDefaultAssociation() {
   StringBuffer buf = new StringBuffer();
   buf.
       append("call ").
       append("skr.skr_util.applyDefPkgAssoc(?)");
   return buf.toString();
 }


 /**
  * One ? argument, with the package qualified by skrSchemaName.
  */
 public String CallapplyDefaultAttrib() {
    StringBuffer buf = new StringBuffer();
    buf.
        append("call ").
        append(skrSchemaName).
        append("skr_util.AssignTUNItemTableAttributes(?)");
    return buf.toString();
}



  /**
   * Calls UnlockTestingUnit under the fixed skr. prefix, whereas CallunLockTestingUnit uses
   * skrSchemaName.
   */
  public String CallunlockTestingUnit() {
   StringBuffer buf = new StringBuffer();
   buf.
       append("call ").
       append("skr.skr_util.UnlockTestingUnit(?)");
   return buf.toString();
 }


 /**
  * One ? argument, with the package qualified by skrSchemaName.
  */
 public String CalllockTestingUnit() {
    StringBuffer buf = new StringBuffer();
    buf.
        append("call ").
        append(skrSchemaName).
        append("skr_util.LockTestingUnit(?) ");
    return buf.toString();
 }

  /**
   * Three ? markers, bound in order as the arguments of updateTestingUnit.
   */
  public String CallupdateTestingUnit() {
    StringBuffer buf = new StringBuffer();
    buf.
        append("call ").
        append(skrSchemaName).
        append("skr_util.updateTestingUnit(?,?,?) ");
    return buf.toString();
 }

 /**
  * Counts the test_cmpnt rows of the test unit given as {1}.
  */
 public String selectCountTestCmpntForTestUnit()
  {
        StringBuffer qry = new StringBuffer();
        qry.append("select count(*) from ").append(skrSchemaName).append("test_cmpnt ");
        qry.append(" where test_unit_id23 = {1}");
        return(qry.toString());
   }

   /**
    * Counts the scr_cmpnt rows carrying the {2} id, which is zero or more depending on existing
    * rows.
    */
   public String selectCountScrCmpnt()
  {
        StringBuffer qry = new StringBuffer();
        qry.append("select count(*) from ").append(skrSchemaName).append("scr_cmpnt ");
        qry.append(" where scr_cmpnt_id23 = {2}");
        return(qry.toString());
   }



 /**
  * Returns one string per version of the {3} accession: the trimmed accession followed by the
  * version as three digits. to_char with mask 009 pads to three digits after a leading sign
  * position that Trim removes, so version 5 becomes 005. An eight-character accession thus gives
  * an eleven-character key in the layout buildItemKeyQuery(schemaName, key) unpacks.
  */
 public String selectVersionNumbers()
    {
      StringBuffer qry = new StringBuffer();


     qry.append("select Trim(item_key_acsn_no) ||  Trim(to_char(item_key_vrsn_no,'009')) ");
     qry.append(" FROM ").append(skrSchemaName).append("item_key ");
     qry.append(" WHERE item_key_acsn_no = {3} ");
     return(qry.toString());
    }

  /*
   * Select the maximum version number for an item key
   */
  public String selectMaxItemKeyVersion()
     {
       StringBuffer qry = new StringBuffer();


      // An aggregate without group by returns one row even when no item key matches, and max then
      // yields NULL.
      qry.append("select max(item_key_vrsn_no) from ").append(skrSchemaName).append("item_key ");
      qry.append(" WHERE item_key_acsn_no = {3}");
      return(qry.toString());
     }

 /**
  * Twenty-two columns and twenty-two markers pair by position, not by marker number: {3} to {12}
  * fill item_key_acsn_no through rsp_optn_cnt, {101} to {104} fill pkg_lock through req_no_dcml,
  * {13} to {19} fill keyset_fmt through max_rsp_cnt, and {105} fills ITM_KEY_SCR_CTGRY_CNT. Adding
  * a column means adding its marker at the same position.
  */
 public String insertItemKeys()
   {
     StringBuffer qry = new StringBuffer();


       qry.append("insert into ").append(skrSchemaName).append("item_key (");
       qry.append("item_key_acsn_no ,");
       qry.append("item_key_vrsn_no ,");
       qry.append("equiv_val ,");
       qry.append("scr_typ ,");
       qry.append("rsp_sort_rule ,");
       qry.append("rsp_class ,");
       qry.append("rsp_typ ,");
       qry.append("right_wgt,");
       qry.append("keyset_cnt,");
       qry.append("rsp_optn_cnt,");
       qry.append("pkg_lock,");
       qry.append("rsp_edit_unique,");
       qry.append("rsp_dcml_or_fraction,");
       qry.append("req_no_dcml,");
       qry.append("keyset_fmt ,");
       qry.append("nr_wgt ,");
       qry.append("omit_wgt,");
       qry.append("wrong_wgt,");
       qry.append("keyset_wgt_flg, ");
       qry.append("min_rsp_cnt, ");
       qry.append("max_rsp_cnt,");
       qry.append("ITM_KEY_SCR_CTGRY_CNT) ");

       qry.append("values(");
       qry.append("{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},");
       qry.append("{101},{102},{103},{104},{13},{14},{15},{16},{17},{18},{19},{105}");
       qry.append(")");
        return qry.toString();
   }

 /**
  * {3} and {4} carry the item key accession and version as in insertItemKeys, {20} the keyset
  * number, and {21} to {23} keyset_wgt, rng_endpt and mbr_cnt.
  */
 public String insertKeySet()
   {
    StringBuffer qry = new StringBuffer();
    qry.append("insert into ").append(skrSchemaName).append("keyset(");
    qry.append("item_key_acsn_no, item_key_vrsn_no, keyset_no, ");
    qry.append(
              "keyset_wgt, rng_endpt, mbr_cnt) values( ");
    qry.append("{3},{4},{20},{21},{22},{23})");
     return qry.toString();
  }

 /**
  * Shares {3}, {4} and {20} with insertKeySet, so a member row written with the same values
  * belongs to that keyset; {24} to {26} fill seq_no, int_mbr and str_mbr.
  */
 public String insertKeySetMbr()
    {
      StringBuffer qry = new StringBuffer();
      qry.append("insert into ").append(skrSchemaName).append("keyset_mbr(");
      qry.append(
                "item_key_acsn_no, item_key_vrsn_no, keyset_no, ");
      qry.append("seq_no, int_mbr, str_mbr) values( ");
      qry.append("{3},{4},{20},{24},{25},{26})");
       return qry.toString();
    }

 /**
  * {200} sits inside in( ), so the caller supplies a comma-separated list of aplctn_cde values,
  * each with its own quoting.
  */
 public String getEmailId()
     {
      StringBuffer qry = new StringBuffer();
      qry.append("select usr_email_adr from ").append(skrSchemaName).append("usr where aplctn_cde in({200})");
     return qry.toString();
     }



      /**
       * {500} is likewise an in-list, of tst_cmpnt_Typ_cde values, while {1} limits the count to
       * one test unit.
       */
      public String selectLockedComponentCount()
         {
           StringBuffer qry = new StringBuffer();
           qry.append("select count(*) from ").append(skrSchemaName).append("test_cmpnt ");
           qry.append(" where test_unit_id23 = {1} and tst_cmpnt_Typ_cde in ({500})");
           return(qry.toString());
        }

     /**
      * Groups rows by scr_cmpnt_spec_tpc_id and returns each id followed by its highest version as
      * three digits, so versions 1 and 4 give the id followed by 004. Only rows of type TPC with
      * scr_cmpnt_spec_tpc_asctn_flg Y count, and testPgmCode is appended bare, so it arrives
      * quoted from the caller.
      */
     public String getScrTempltForTestPgmMaxVrsn(String testPgmCode)
     {
         StringBuffer qry = new StringBuffer();
         qry.append("SELECT scr_cmpnt_spec_tpc_id || Trim(To_Char(Max(scr_cmpnt_spec_tpc_id_vrsn_no),'009')) ");
         qry.append("FROM ").append(skrSchemaName).append("scr_cmpnt_spec_tpc ");
         qry.append("WHERE tst_pgm_Cde= ").append(testPgmCode).append(" ");
         qry.append("AND tst_cmpnt_typ_Cde='TPC' and scr_cmpnt_spec_tpc_asctn_flg='Y' ");
         qry.append("GROUP BY scr_cmpnt_spec_tpc_id");
          return qry.toString();
      }

     /**
      * All three arguments are appended bare, so each arrives quoted from the caller;
      * componentCdePtrn is compared with like and may carry % or _ wildcards.
      */
     public String getScoreCmpntForTemplt(String componentCdePtrn,String componentTpc,String inputTemplt)
     {
       StringBuffer qry = new StringBuffer();
       qry.append("SELECT tst_cmpnt_cde FROM ").append(skrSchemaName).append("tst_tpc_cmpnt xref ");
       qry.append("WHERE tst_cmpnt_cde like ").append(componentCdePtrn).append(" and xref.tst_cmpnt_typ_cde= ").append(componentTpc).append(" ");
       qry.append("and tst_tpc_cde =  ").append(inputTemplt);
       return qry.toString();

     }

    /**
     * cmpntList is placed verbatim inside IN ( ), so it is a caller-built comma-separated list of
     * quoted codes; rows come back sorted by code.
     */
    public String getCollectionDescForCmpntIds(String cmpntList)
     {
	     StringBuffer qry = new StringBuffer();
	     qry.append("SELECT tst_cmpnt_cde, tst_cmpnt_desc FROM ").append(skrSchemaName).append("tst_cmpnt ");
	     qry.append("WHERE tst_cmpnt_cde IN (").append(cmpntList).append(") ");
	     qry.append("ORDER by tst_cmpnt_cde");
	     return qry.toString();
     }

   /**
    * Returns COL-type components of a template with their descriptions, ordered first by
    * characters 15 to 17 of the code and then by the whole code; scrTemplt is appended bare.
    */
   public String getItemCollectionForTest(String scrTemplt)
     {
	StringBuffer qry = new StringBuffer();
        qry.append("SELECT cmpnt.tst_cmpnt_cde, cmpnt.tst_cmpnt_desc FROM ").append(skrSchemaName).append("tst_cmpnt cmpnt, ").append(skrSchemaName).append("tst_tpc_cmpnt xref ");
        qry.append("WHERE xref.tst_cmpnt_typ_cde='COL' ");
        qry.append("AND cmpnt.tst_cmpnt_cde=xref.tst_cmpnt_cde ");
        qry.append("AND tst_tpc_cde = ").append(scrTemplt).append(" ");
        qry.append("ORDER BY substr(cmpnt.tst_cmpnt_cde,15,3),cmpnt.tst_cmpnt_cde ");

	return qry.toString();
     }

    /**
     * Limited to SCR-type components whose score specification has the print or screen report flag
     * at Y; Nvl reads a null flag as N, so a spec with both flags null is left out. tst_scr_spec
     * comes from the fixed skr schema while the other two tables use skrSchemaName.
     */
    public String getScoresForTest(String testCde)
      {
        StringBuffer qry = new StringBuffer();
        qry.append("SELECT cmpnt.tst_cmpnt_cde, cmpnt.tst_cmpnt_desc FROM ").append(skrSchemaName).append("tst_cmpnt cmpnt, ").append(skrSchemaName).append("tst_tpc_cmpnt xref ");
        qry.append(", skr.tst_scr_spec scr ");
        qry.append("WHERE tst_tpc_cde = ").append(testCde);
        qry.append(" AND xref.tst_cmpnt_typ_cde='SCR' ");
        qry.append("AND cmpnt.tst_cmpnt_cde=xref.tst_cmpnt_cde ");
        qry.append("AND cmpnt.tst_cmpnt_cde=scr.tst_cmpnt_cde_spec ");
        qry.append("AND ( Nvl(scr.scr_spec_rpt_prnt_flg,'N')='Y' OR Nvl(scr.scr_spec_rpt_scrn_flg,'N')='Y') ");
        qry.append(" ORDER BY substr(cmpnt.tst_cmpnt_cde,15,3),cmpnt.tst_cmpnt_cde ");

        return qry.toString();
      }

  /**
   * Selecting from dual calls the database function once, so the result has exactly one row
   * holding its return value; both arguments are appended bare.
   */
  public String getItemCollectionForScore(String scoreCde,String testPkgCmpntCrtr)
    {
      StringBuffer qry = new StringBuffer();
      qry.append("select ").append(skrSchemaName).append("skr_util.getItemCollForAScore(").append(scoreCde).append(",").append(testPkgCmpntCrtr).append(") from dual");
      return qry.toString();
    }

    /**
     * Four ? markers in order: the test unit id, two alternative component type codes, and a LIKE
     * pattern for test_cmpnt_id that may contain % or _.
     */
    public String getTestComponentData () {
      StringBuffer qry = new StringBuffer ();
      qry.append ("SELECT test_cmpnt_id FROM ").append (skrSchemaName).append (
          "test_cmpnt ");
      qry.append ("WHERE test_unit_id23 = ? ");
      qry.append (" AND (tst_cmpnt_typ_cde = ? OR tst_cmpnt_typ_cde = ? ) ");
      qry.append (" AND test_cmpnt_id LIKE ? ");
      return qry.toString ();
    }

    /**
     * Returns the TPC-type component ids of one test unit; testUnitId is appended bare.
     */
    public String getScrTempltForTestPackage(String testUnitId)
      {
          StringBuffer qry = new StringBuffer();
          qry.append("SELECT test_cmpnt_id FROM ").append(skrSchemaName).append("test_cmpnt ");
          qry.append("WHERE test_unit_id23= ").append(testUnitId).append(" ");
          qry.append("AND tst_cmpnt_typ_Cde='TPC' ");

           return qry.toString();
      }

  /**
   * Same dual form as getItemCollectionForScore: one row holding the function result, with pin
   * appended bare.
   */
  public String getDNSItemsForPIN(String pin)
    {
     StringBuffer qry = new StringBuffer();
     qry.append("select ").append(skrSchemaName).append("skr_util.getDNSItemsForPIN(").append(pin).append(") from dual");
     return qry.toString();
    }

    /**
        * This method returns the query for retrieving Item Key information
        */
       public String buildItemKeyQuery()
       {
         // Prepared-statement twin of buildItemKeyQuery(schemaName, key): the nineteen columns
         // match in order, the schema comes from skrSchemaName, and the two ? take accession and
         // version separately instead of one packed key.
         StringBuffer query = new StringBuffer();
         query.append(" select ");
         query.append("RSP_CLASS"); //1
         query.append(",");
         query.append("RSP_TYP");
         query.append(",");
         query.append("RSP_OPTN_CNT");
         query.append(",");
         query.append("KEYSET_CNT");
         query.append(",");
         query.append("KEYSET_FMT");
         query.append(",");
         query.append("KEYSET_WGT_FLG");
         query.append(",");
         query.append("EQUIV_VAL");
         query.append(",");
         query.append("SCR_TYP");
         query.append(",");
         query.append("RSP_SORT_RULE");
         query.append(",");
         query.append("RIGHT_WGT");
         query.append(",");
         query.append("OMIT_WGT");
         query.append(",");
         query.append("NR_WGT");
         query.append(",");
         query.append("WRONG_WGT");

         query.append(",");
         query.append("RSP_EDIT_UNIQUE");
         query.append(",");

         query.append("RSP_DCML_OR_FRACTION");
         query.append(",");
         query.append("REQ_NO_DCML");
         query.append(",");
         query.append("MIN_RSP_CNT");
         query.append(",");
         query.append("MAX_RSP_CNT");
         query.append(",");
         query.append(" ITM_KEY_SCR_CTGRY_CNT  ");

         query.append(" from ");
         query.append(skrSchemaName);
         query.append("ITEM_KEY");
         query.append(" where ");
         query.append("ITEM_KEY_ACSN_NO");
         query.append(" = ");
         query.append(" ? ");
         query.append(" and ");
         query.append("ITEM_KEY_VRSN_NO");
         query.append(" = ");
         query.append(" ? ");

         return query.toString();
       }


/**
 * Returns the smallest scr_cmpnt_id23 whose char_entry equals the bound value; as an aggregate it
 * always yields one row, holding NULL when nothing matches.
 */
public String buildParentScoreComponent()
  {
     StringBuffer qry = new StringBuffer();

   qry.append("SELECT Min(scr_cmpnt_id23)  FROM ").append(skrSchemaName).append("char_entry ");
   qry.append("WHERE char_entry= ? ");
   return qry.toString();
  }

  /**
   * This method returns the query to get the TUN id for a PKG id.
   */
   @Override
   public String getTUNIdForPKGId(String schemaName, String pkgId) {
     // Single-row dual call of the database function; schemaName must end with a dot, and pkgId is
     // appended bare with any quoting already applied.
     return "select " + schemaName + "skr_util.getTUNIdForPKGId(" + pkgId + ") from dual";
   }

   /**
    * This method returns the query to get the PKG id for a TUN id.
    */
   @Override
   public String getPKGIdForTUNId(String schemaName, String testUnitId) {
     // testUnitId is appended bare after test_unit_id23=, with schemaName prefixed as in the other
     // builders.
     return "select orgn_tst_pkg_id from " + schemaName + "test_unit where test_unit_id23=" + testUnitId;
   }

   /**
    * This method returns the query to retrieve Test Unit information for given TUN Id.
    */
   public String selectTestUnitByTUNId(String schemaName, String testUnitId) {
     // Eight columns by position: orgn_tst_pkg_id first, then the lock, entry count and status
     // columns.
     return "select orgn_tst_pkg_id, qc_Lock, scr_lock, entry_cnt, qc_sts_cde, cnvsn_upld_sts_cde, arpgio_upld_sts_cde, pin_sts_cde from " + schemaName + "test_unit where test_unit_id23=" + testUnitId;
   }

   /**
    * This method returns the query to retrieve Test Unit information for given PKG Id.
    */
   public String selectTestUnitByPKGId(String schemaName, String pkgId) {
     // Keeps only rows at the package's highest test_unit_vrsn_no: with versions 1, 2 and 3 stored
     // for pkgId, the subquery yields 3 and only version 3 rows return. pkgId is appended bare in
     // both places.
     return "select test_unit_id23, qc_Lock, scr_lock, entry_cnt, qc_sts_cde, cnvsn_upld_sts_cde, arpgio_upld_sts_cde, pin_sts_cde from " + schemaName + "test_unit where orgn_tst_pkg_id=" + pkgId +
	           "and test_unit_vrsn_no IN (SELECT Max(tu.test_unit_vrsn_no) FROM "+ schemaName +"test_unit tu WHERE tu.orgn_tst_pkg_id="+pkgId+")";
   }

    /**
     * This method is used to retrieve all the Score Components for a Template
     * together with their score analysis data
     * @return String
     */

   public String selectScoreAnalysisByTemplate(String scrTemplt)
   {
	   // Joins SCR-type template components to their tst_scr_anlys rows through
	   // tst_cmpnt_cde_spec, so a component without an analysis row is left out. Twelve columns:
	   // code and description, then ten analysis columns; scrTemplt is appended bare, and rows are
	   // ordered by characters 15 to 17 of the code and then the code.
	   StringBuffer qry = new StringBuffer();
	   qry.append("SELECT cmpnt.tst_cmpnt_cde, cmpnt.tst_cmpnt_desc, anlys.TST_SCR_RND_MASK_CDE, anlys.TST_SCR_ANLYS_FRMT_CDE, anlys.TST_SCR_BASE_OPRN_CDE, ");
	   qry.append("anlys.TST_SCR_ANLYS_ITM_CNT, anlys.TST_SCR_ANLYS_MIN_PSBL_SCR, anlys.TST_SCR_ANLYS_MAX_PSBL_SCR, anlys.TST_SCR_INTRVL_SCR, anlys.TST_SCR_MIN_MID_PNT_SCR, anlys.TST_SCR_MIN_RSTRCTN_SCR, anlys.TST_SCR_MAX_RSTRCTN_SCR ");
           qry.append("FROM ").append(skrSchemaName).append("tst_cmpnt cmpnt, ").append(skrSchemaName).append("tst_tpc_cmpnt xref, ").append(skrSchemaName).append("tst_scr_anlys anlys ");
           qry.append("WHERE xref.tst_cmpnt_typ_cde='SCR' ");
           qry.append("AND cmpnt.tst_cmpnt_cde=xref.tst_cmpnt_cde ");
           qry.append("AND tst_tpc_cde = ").append(scrTemplt);
           qry.append(" AND cmpnt.tst_cmpnt_cde= anlys.tst_cmpnt_cde_spec ");
           qry.append(" ORDER BY substr(cmpnt.tst_cmpnt_cde,15,3),cmpnt.tst_cmpnt_cde ");
           return qry.toString();

   }

  /**
   * Derives a component's attribute values from assignment rules rather than per-component rows.
   * componentCode is cut at 1-based positions: characters 1 to 6 must equal atr.tst_pgm_cde, 7 to
   * 14 are matched with like against atr_asgn_cmpnt_ptrn_cde, so the stored pattern can hold
   * wildcards, and 18 to 20 must equal the component type; 15 to 17 are not used. t1 keeps
   * assignments linked to testUnitId.
   */
  @Override
  public String buildCompAttributeQuery(String schemaName, String testUnitId, String componentCode)
  {
    StringBuffer query = new StringBuffer();
    query.append("SELECT tst_cmp_val.TST_CMPNT_CDE_ATR,tst_cmp.TST_CMPNT_ATR_XML_TXT, tst_cmp_val.TST_CMPNT_ATR_TYP_VAL_TXT  FROM ");
    query.append(schemaName).append(" TST_UNIT_ATR_ASGN t1,");
    query.append(schemaName).append("ATR_ASGN atr,");
    query.append(schemaName).append("ATR_ASGN_VAL atr_val,");
    query.append(schemaName).append("TST_CMPNT_ATR tst_cmp,");
    query.append(schemaName).append("TST_CMPNT_ATR_TYP_VAL tst_cmp_val ");
    query.append("WHERE t1.TEST_UNIT_ID23 = '").append(testUnitId).append("' and");
    query.append(" atr.tst_pgm_cde = substr('").append(componentCode).append("',1,6) and ");
    query.append(" substr('").append(componentCode).append("',7,8) like atr.atr_asgn_cmpnt_ptrn_cde and ");
    query.append(" atr.TST_CMPNT_TYP_CDE = substr('").append(componentCode).append("',18,3) and ");
    // The remaining joins carry an assignment to its values and each value's attribute code and
    // type-value sequence to the XML text and value text; three columns come back: attribute code,
    // XML text, value text.
    query.append(" t1.ATR_ASGN_SEQ_NO = atr.ATR_ASGN_SEQ_NO and ");
    query.append(" atr.tst_pgm_cde = atr_val.tst_pgm_cde and ");
    query.append(" atr.ATR_ASGN_SEQ_NO = atr_val.ATR_ASGN_SEQ_NO and ");
    query.append(" atr_val.tst_cmpnt_cde_atr=tst_cmp.tst_cmpnt_cde_atr and ");
    query.append(" tst_cmp.TST_CMPNT_CDE_ATR= tst_cmp_val.TST_CMPNT_CDE_ATR and ");
    query.append(" atr_val.TST_CMPNT_ATR_TYP_VAL_SEQ_NO =tst_cmp_val.TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    return query.toString();
  }

  /**
   * Same rule-based lookup without TST_UNIT_ATR_ASGN, so every assignment whose program, pattern
   * and type fit componentCode contributes, whatever test unit it is linked to.
   */
  @Override
  public String buildCompAttributeQuery(String schemaName, String componentCode)
  {
    StringBuffer query = new StringBuffer();
    query.append("SELECT tst_cmp_val.TST_CMPNT_CDE_ATR, tst_cmp.TST_CMPNT_ATR_XML_TXT, tst_cmp_val.TST_CMPNT_ATR_TYP_VAL_TXT  FROM ");
    query.append(schemaName).append("ATR_ASGN atr,");
    query.append(schemaName).append("ATR_ASGN_VAL atr_val,");
    query.append(schemaName).append("TST_CMPNT_ATR tst_cmp,");
    query.append(schemaName).append("TST_CMPNT_ATR_TYP_VAL tst_cmp_val ");
    // componentCode is placed in single quotes as a string literal and split by substr inside the
    // database, so the positions are 1-based.
    query.append("WHERE atr.tst_pgm_cde = substr('").append(componentCode).append("',1,6) and ");
    query.append("substr('").append(componentCode).append("',7,8) like atr.atr_asgn_cmpnt_ptrn_cde and ");
    query.append(" atr.TST_CMPNT_TYP_CDE = substr('").append(componentCode).append("',18,3) and ");
    query.append(" atr.tst_pgm_cde = atr_val.tst_pgm_cde and ");
    query.append(" atr.ATR_ASGN_SEQ_NO = atr_val.ATR_ASGN_SEQ_NO and ");
    query.append(" atr_val.tst_cmpnt_cde_atr=tst_cmp.tst_cmpnt_cde_atr and ");
    query.append(" tst_cmp.TST_CMPNT_CDE_ATR= tst_cmp_val.TST_CMPNT_CDE_ATR and ");
    query.append(" atr_val.TST_CMPNT_ATR_TYP_VAL_SEQ_NO =tst_cmp_val.TST_CMPNT_ATR_TYP_VAL_SEQ_NO");
    return query.toString();
  }

}
