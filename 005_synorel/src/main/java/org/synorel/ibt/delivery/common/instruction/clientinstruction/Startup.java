package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.Map;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.plugin.client.InputTextLocale;

/**
 * The server's answer to a starting client: the test state to run, the key that decrypts the
 * cached items, the cache list with its checksums, the batch buffering settings and the input
 * locale of the test.
 */
public class Startup extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private TestState testState;

    private SecretKey itemDecryptionPassword;

    private CacheStartupData cacheData;

    private int numBatchSaved;

    private int batchStartSeq;

    private InputTextLocale inputTextLocale;

    public Startup() {
    }

    public Startup(TestState testState, SecretKey itemDecryptionPassword) {
        this.testState = testState;
        this.itemDecryptionPassword = itemDecryptionPassword;
    }

    public TestState getTestState() {
        return testState;
    }

    public SecretKey getItemDecryptionPassword() {
        return itemDecryptionPassword;
    }

    public CacheStartupData getCacheData() {
        return cacheData;
    }

    public void setCacheData(CacheStartupData cacheData) {
        this.cacheData = cacheData;
    }

    public int getNumBatchSaved() {
        return numBatchSaved;
    }

    public void setNumBatchSaved(int numBatchSaved) {
        this.numBatchSaved = numBatchSaved;
    }

    public int getBatchStartSeq() {
        return batchStartSeq;
    }

    public void setBatchStartSeq(int batchStartSeq) {
        this.batchStartSeq = batchStartSeq;
    }

    /** package type (TEST, PRACTICE, REVIEW, ...) of the test started */
    private String pkgType;

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public InputTextLocale getInputTextLocale() {
        return inputTextLocale;
    }

    public void setInputTextLocale(InputTextLocale inputTextLocale) {
        this.inputTextLocale = inputTextLocale;
    }

    public int getType() {
        return 1021;
    }

    public String myToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\tnumBatchSaved = ").append(numBatchSaved).append("\n");
        sb.append("\tbatchStartSeq = ").append(batchStartSeq).append("\n");
        sb.append("\tinputTextLocale = ").append(inputTextLocale).append("\n");
        sb.append("\tcacheData = ").append(cacheData == null ? "null" : cacheData.toString().replaceAll("\n", "\n\t").trim()).append("\n");
        return sb.toString();
    }

    /** Tokens of the program, by name, that the client substitutes into what it displays. */
    private Map<String, String> programTokens;

    public Map<String, String> getProgramTokens() {
        return programTokens;
    }

    public void setProgramTokens(Map<String, String> programTokens) {
        this.programTokens = programTokens;
    }
}
