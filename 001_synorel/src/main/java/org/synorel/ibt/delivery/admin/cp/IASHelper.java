/*
 * Keeps the primary node's persistable state copied to the secondary IAS servers. On the primary,
 * a repeating timer calls forwardPrimaryObject, which serializes and gzips the parent object,
 * writes it and a smaller status backup to encrypted files in the results directory, and posts the
 * compressed bytes to clients registered as "SecondaryIASServer". On a secondary,
 * saveObjectToDiskAndMemory decodes those messages, writes them to disk and installs them in
 * memory. A second timer holds allowPersist false after each timer start, so primary data is not
 * pushed again until it fires. The static secondaryServerList records the secondaries seen on the
 * last pass, so that only newly seen ones are sent the static data.
 */
package org.synorel.ibt.delivery.admin.cp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.server.service.CFMessageCenter;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.IASStaticData;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.message.DataPersistMsg;
import org.synorel.ibt.delivery.admin.common.message.DataPersistMsg.DATA_TYPE;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IASHelper implements Serializable {
    private static Logger LOG = LoggerFactory.getLogger(IASHelper.class);

    private static final long serialVersionUID = -7134048530161583711L;

    /**
     * Transient, so it is null after deserialization until setIasParent is called; nearly every
     * instance method dereferences it, including its cpParent.
     */
    private transient IASPersistableObject iasParent;

    private transient Timer persistTimer;
    private transient Timer minimumPersistTimer;
    /**
     * Set false by startPersistTimer and set true by MinimumPersistTimer; it gates both the
     * primary-data push and the timer restart in forwardPrimaryObject.
     */
    private transient boolean allowPersist = true;

    /**
     * Holds the last compressed payloads, which are reused as message bodies;
     * staticObjectCompressed stays null until persistStaticObject first runs, and
     * forwardPrimaryObject checks for that.
     */
    private transient ByteArrayOutputStream primaryObjectCompressed;
    private transient ByteArrayOutputStream staticObjectCompressed;

    /**
     * Static, so every instance shares it; it holds the secondaries found on the previous
     * forwardPrimaryObject pass and is compared with each new lookup.
     */
    private static transient List<String> secondaryServerList = Collections.synchronizedList(new ArrayList<String>());

    protected IASHelper(IASPersistableObject iasParent) {
        this.iasParent = iasParent;
    }

    // used to set the parent node object when resurrecting this object from
    // a state file
    protected void setIasParent(IASPersistableObject iasParent) {
        this.iasParent = iasParent;
    }

    /**
     * Builds "admin/code@name"; for example, admin "A" with program code "P1" and name "Math"
     * gives "A/P1@Math", which is used as the map key in the backup file.
     */
    protected String buildFullKeyString(ProgramAdminKey key) {
        String ret;
        String admin = key.getAdminName();
        String program = key.getProgram().getSTNProgramCode();
        program += "@" + key.getProgram().getName();
        ret = admin + "/" + program;
        return ret;
    }

    /**
     * called when IAS server receives object message from primary
     *
     * @param msg
     * @param fileName
     */
    protected void saveObjectToDiskAndMemory(DataPersistMsg msg, String fileName) {
        // The payload is gzip-compressed Java serialization, the same format that
        // persistPrimaryObject and persistStaticObject produce, so it is unwrapped in reverse
        // order: bytes, then gunzip, then readObject.
        try {
            LOG.debug("Compressed data[] is {} bytes", msg.getCompressedData().length);
            ByteArrayInputStream bais = new ByteArrayInputStream(msg.getCompressedData());
            GZIPInputStream gzis = new GZIPInputStream(bais);
            ObjectInputStream ois = new ObjectInputStream(gzis);

            if (msg.getDataType() == DATA_TYPE.PRIMARY_DATA) {
                IASPersistableObject persistObject = (IASPersistableObject) ois.readObject();
                // For primary data, the object is written to disk before it replaces the in-memory
                // object.
                compressAndSaveObjectToEncryptedFile(iasParent.cpParent, persistObject, fileName);
                LOG.info("Primary IASPersistableObject saved to disk.");

                // set in memory object
                iasParent.cpParent.setPersistableObject(persistObject);

                // If the AO pw exists and is different, update it...
                if (persistObject.getAoPassword() != null && !persistObject.getAoPassword().equals("")
                        && (iasParent.cpParent.getAopwd() == null || iasParent.cpParent.getAopwd().equals("")
                        || !iasParent.cpParent.getAopwd().equals(persistObject.getAoPassword()))) {
                    // The password is only replaced by a non-empty incoming value when the local
                    // one is null, empty or different; an empty incoming value never clears the
                    // local password.
                    iasParent.cpParent.setAopwd(persistObject.getAoPassword());
                }

            } else if (msg.getDataType() == DATA_TYPE.STATIC_DATA) {
                IASStaticData staticObject = (IASStaticData) ois.readObject();
                // For static data, the order is reversed: the in-memory reference is set first and
                // then the object is written to disk.
                iasParent.iasStaticData = staticObject;
                compressAndSaveObjectToEncryptedFile(iasParent.cpParent, staticObject, fileName);
                LOG.info("Static object saved to disk.");
            }
        } catch (Throwable e) {
            // Any failure, including a ClassCastException from an unexpected payload type, is only
            // logged, and the message is dropped.
            LOG.error("saveObjectToDiskAndMemory() error:\n", e);
        }
    }

    protected void startPersistTimer() {
        // Kill any existing timer.
        stopPersistTimer();

        LOG.debug("startPersistTimer()");
        persistTimer = new Timer();
        int timeInterval = AdminUtilities.getIASObjectPersistTime();
        // The first run comes after one interval, and later runs follow at that same spacing.
        persistTimer.schedule(new PersistTimer(), timeInterval, timeInterval);

        // Prevent persistence back to the IAS nodes
        // until the minimum persist timer expires.
        allowPersist = false;
        // This timer also repeats, and each run sets allowPersist to true again.
        minimumPersistTimer = new Timer();
        timeInterval = AdminUtilities.getIASObjectMinimumPersistTime();
        minimumPersistTimer.schedule(new MinimumPersistTimer(), timeInterval, timeInterval);
    }

    private void stopPersistTimer() {
        LOG.debug("stopPersistTimer()");
        if (persistTimer != null) {
            persistTimer.cancel();
            persistTimer = null;
        }
        if (minimumPersistTimer != null) {
            minimumPersistTimer.cancel();
            minimumPersistTimer = null;
        }
    }

    protected void forwardPrimaryObject() {
        LOG.debug("forwardPrimaryObject():");
        // A node that is not primary cancels its timers, so it stops its periodic pushes until
        // startPersistTimer is called again.
        if (!iasParent.cpParent.getCPFinder().isPrimary()) {
            LOG.debug("Not the primary - return.");
            stopPersistTimer();
            return;
        }

        ArrayList<String> tempSecondaryList = new ArrayList<String>();
        try {
            // Save to CP disk...
            persistPrimaryObject(iasParent);
            // Static data is compressed here only the first time; after that, only
            // forwardStaticObject refreshes it.
            if (staticObjectCompressed == null) {
                persistStaticObject(iasParent.iasStaticData);
            }

            // Send to the registered secondaries
            String[] secondaryIAS = getSecondaryIASServers();
            tempSecondaryList = new ArrayList<String>();
            if (secondaryIAS != null) {
                Collections.addAll(tempSecondaryList, secondaryIAS);
            }
            if (!tempSecondaryList.isEmpty()) {
                CFMessage msg = new CFMessage(
                        new DataPersistMsg(primaryObjectCompressed.toByteArray(), DATA_TYPE.PRIMARY_DATA));
                // While allowPersist is false, the primary data is not sent on this pass, but new
                // secondaries still receive the static data below.
                if (allowPersist) {
                    sendMessageToSecondaryIASServers(msg, tempSecondaryList);
                }

                // Send the static data object to secondaries that were not
                // known on the previous pass.
                for (String secondary : tempSecondaryList) {
                    // For example, if the last pass saw [s1] and this pass sees [s1, s2], only s2
                    // is sent the static data.
                    if (!secondaryServerList.contains(secondary)) {
                        msg = new CFMessage(
                                new DataPersistMsg(staticObjectCompressed.toByteArray(), DATA_TYPE.STATIC_DATA));
                        CFMessageCenter.getInstance().postMessage("SecondaryIASServer", secondary, msg);
                    }
                }
            }
        } catch (Throwable thr) {
            LOG.error("Error sending static data to secondary IAS server:\n", thr);
            return;
        } finally {
            // This runs even after the return in the catch block. If the failure happened before
            // the lookup filled tempSecondaryList, the list is empty, so the shared list is
            // cleared and every secondary counts as new on the next pass.
            updateSecondaryServerList(tempSecondaryList);
            if (allowPersist) {
                // The restart also sets allowPersist false again, so each push opens a new minimum
                // wait.
                startPersistTimer();
            }
        }
    }

    /**
     * The send targets the secondaries recorded on the last forwardPrimaryObject pass, not a fresh
     * lookup.
     */
    protected void forwardStaticObject(IASStaticData staticObject) {
        LOG.debug("forwardStaticObject()");
        if (!iasParent.cpParent.getCPFinder().isPrimary()) {
            LOG.debug("Not the primary - return.");
            return;
        }

        persistStaticObject(staticObject);

        CFMessage msg = new CFMessage(new DataPersistMsg(staticObjectCompressed.toByteArray(), DATA_TYPE.STATIC_DATA));
        sendMessageToSecondaryIASServers(msg, secondaryServerList);
    }

    /**
     * The shared list's contents are replaced; a null or empty argument leaves it empty.
     */
    private synchronized void updateSecondaryServerList(ArrayList<String> list) {
        secondaryServerList.clear();
        if (list != null && !list.isEmpty()) {
            secondaryServerList.addAll(list);
        }
    }

    /**
     * Builds the in-memory payload and the encrypted file "state.bin.gz.enc", then writes a
     * separate backup of statuses only; an error in the first part is logged and the backup is
     * still attempted.
     */
    private void persistPrimaryObject(IASPersistableObject iasObject) {
        try {
            // A new buffer is created on each call, so the payload reflects the current state
            // rather than appending to the old one.
            primaryObjectCompressed = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(primaryObjectCompressed);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            oos.writeObject(iasObject);
            oos.flush();
            // Closing the gzip stream writes its trailer; the buffer holds a complete gzip stream
            // only after this.
            gos.close();
            oos.close();

            LOG.debug("Compressed is {} bytes.", primaryObjectCompressed.toByteArray().length);
            // The object is serialized and compressed a second time inside this call to produce
            // the file.
            compressAndSaveObjectToEncryptedFile(iasParent.cpParent, iasObject, "state.bin.gz.enc");
        } catch (Throwable thr) {
            LOG.error("persistPrimaryObject() error:\n", thr);
        }

        // write out a state file with just the essential updated data needed
        // to rebuild
        ArrayList<HashMap> backUpList = new ArrayList<HashMap>();
        // Maps each program admin's full key to the name of its last status.
        HashMap<String, String> programAdminMap = new HashMap<String, String>();
        for (ProgramAdmin progAdmin : iasObject.progAdminList.values()) {
            programAdminMap.put(buildFullKeyString(progAdmin.getProgramAdminKey()),
                    progAdmin.getLastStatus().getStatus().getName());
        }
        backUpList.add(programAdminMap);

        HashMap<String, HashMap<String, String>> rosterMap = new HashMap<String, HashMap<String, String>>();
        for (ProgramAdminKey progAdminKey : iasObject.rosterList.keySet()) {
            STNRoster roster = iasObject.rosterList.get(progAdminKey);
            HashMap<String, String> candidateMap = new HashMap<String, String>();
            // Candidate keys take the form "apptNum/regSysId"; for example, appointment 12 with
            // registration id 7 gives "12/7", mapped to the candidate's status name.
            for (STNCandidate candidate : roster.getCandidates()) {
                candidateMap.put(candidate.getApptNum() + "/" + candidate.getRegSysId(), candidate.getStatus().getName());
            }
            rosterMap.put(buildFullKeyString(progAdminKey), candidateMap);
        }
        backUpList.add(rosterMap);

        // Save to disk
        try {
            File bakFile = new File(CacheProxyConfiguration.getResultsDirectory(),
                    "ias-state-bak.bin");
            // Any old backup is deleted before the new one is encrypted to the same path.
            if (bakFile.exists()) {
                bakFile.delete();
            }
            // The list object itself is passed to encryptToFile, not pre-compressed bytes as in
            // compressAndSaveObjectToEncryptedFile.
            iasParent.cpParent.getLocalServerManager().getSecretKey().encryptToFile(backUpList, bakFile);
            LOG.debug("{} is saved to disk.", "ias-state-bak.bin");
        } catch (Exception e) {
            LOG.error("persistPrimaryObject() error\n:", e);
        }
    }

    private void persistStaticObject(IASStaticData iasObject) {
        try {
            // This mirrors persistPrimaryObject, but it writes "static_data.bin.gz.enc" and
            // produces no backup file.
            staticObjectCompressed = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(staticObjectCompressed);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            oos.writeObject(iasObject);
            oos.flush();
            gos.close();
            oos.close();

            LOG.debug("Compressed is {} bytes", staticObjectCompressed.toByteArray().length);
            compressAndSaveObjectToEncryptedFile(iasParent.cpParent, iasObject, "static_data.bin.gz.enc");
        } catch (Throwable thr) {
            LOG.error("persistStaticObject() error:\n", thr);
        }
    }

    /**
     * Unlike the callers that wrap it, this method lets every failure propagate; the old file is
     * deleted first, so a failure after that point leaves no file.
     */
    protected static void compressAndSaveObjectToEncryptedFile(CacheProxyMode5 cpMode5, Serializable obj,
                                                               String fileName) throws Throwable {
        File encFile = new File(CacheProxyConfiguration.getResultsDirectory(), fileName);
        if (encFile.exists()) {
            encFile.delete();
        }

        // Serialize and compress the object
        ByteArrayOutputStream compressedObject = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(compressedObject);
        ObjectOutputStream oos = new ObjectOutputStream(gos);
        oos.writeObject(obj);
        oos.flush();
        gos.close();
        oos.close();

        // Save off the file
        cpMode5.getLocalServerManager().getSecretKey().encryptToFile(compressedObject.toByteArray(), encFile);
        LOG.debug("Saved the encrypted IPO of a size of {} bytes.", encFile.length());
    }

    /**
     * Returns null when the file does not exist; otherwise returns the deserialized object, which
     * the caller must cast.
     */
    protected static Object readEncryptedObjectFile(CacheProxyMode5 cpMode5, String fileName) throws Throwable {
        Object retObj = null;
        File sdf = new File(CacheProxyConfiguration.getResultsDirectory(), fileName);
        if (sdf.exists()) {

            byte[] src = (byte[]) cpMode5.getLocalServerManager().getSecretKey().decryptFromFile(sdf);

            // decompress
            ByteArrayInputStream bais = new ByteArrayInputStream(src);
            GZIPInputStream gzis = new GZIPInputStream(bais);
            ObjectInputStream ois = new ObjectInputStream(gzis);
            retObj = ois.readObject();
        }

        return retObj;
    }

    public static String[] getSecondaryIASServers() {
        // Look up the secondary IAS nodes dynamically
        String[] secondaryIAS = CFMessageCenter.getInstance().getClients("SecondaryIASServer");
        if (secondaryIAS != null) {
            LOG.debug("Secondary IAS servers found:{}", StringHelper.arrayToString("servers", secondaryIAS));
        } else {
            LOG.debug("No secondary IAS servers found!");
        }
        if (secondaryServerList == null) {
            secondaryServerList = Collections.synchronizedList(new ArrayList<String>());
        }

        return secondaryIAS;
    }

    private void sendMessageToSecondaryIASServers(CFMessage msg, List<String> secondaryList) {
        for (String target : secondaryList) {
            try {
                LOG.debug("Sending message to secondary IAS server {}", target);
                // Each target has its own try block, so a failed post to one secondary does not
                // stop the sends to the rest.
                CFMessageCenter.getInstance().postMessage("SecondaryIASServer", target, msg);
            } catch (Exception e) {
                LOG.error("Problem persisting data to '{}':\n{}", target, e);
            }
        }
    }

    /**
     * Runs on the persistTimer's own thread, so forwardPrimaryObject is called off the caller's
     * thread.
     */
    private class PersistTimer extends TimerTask {
        public PersistTimer() {
        }

        @Override
        public void run() {
            LOG.debug("PersistTimer.run(): Timer automatically expired. " + "Call forwardPrimaryObject().");
            forwardPrimaryObject();
        }
    }

    /**
     * Only reopens the gate; it triggers no send itself.
     */
    private class MinimumPersistTimer extends TimerTask {
        public MinimumPersistTimer() {
        }

        @Override
        public void run() {
            LOG.debug("MinimumPersistTimer.run(): Timer automatically expired. " + "Allow persistence.");
            allowPersist = true;
        }
    }
}
