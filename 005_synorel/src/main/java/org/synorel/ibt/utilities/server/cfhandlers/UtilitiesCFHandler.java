package org.synorel.ibt.utilities.server.cfhandlers;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.controller.startup.PackageLoadImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ProcessResultDataImpl;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetAllResultProcessStatus;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt.utilities.common.request.LoadPackage;
import org.synorel.ibt.utilities.common.request.RedirectToMaster;
import org.synorel.ibt.utilities.common.request.SetInstruction;

/**
 * CF request handler of the utilities requests that servers send each other (package cache, admin
 * pages): each request is answered by the server code that does its work. server.properties maps
 * each request class to this handler.
 */
public class UtilitiesCFHandler implements CFRequestHandler {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(UtilitiesCFHandler.class);

    @Override
    public Object handleRequest(Object request) throws Exception {
        if (request instanceof GetLoadedPackages) {
            // a slave names its instance, whose verification times are recorded
            String instance = ((GetLoadedPackages) request).getInstanceName();
            return instance == null ? CacheManager.getInstance().getLoadedPackages()
                    : CacheManager.getInstance().getLoadedPackages(instance);
        } else if (request instanceof GetAllLoadedPackages) {
            return new GetAllLoadedPackagesCFHandler((GetAllLoadedPackages) request).processRequest();
        } else if (request instanceof GetAllResultProcessStatus) {
            return ProcessResultDataImpl.getProcessStatusHistory();
        } else if (request instanceof AllowSynchronize) {
            AllowSynchronize allow = (AllowSynchronize) request;
            return CacheManager.getInstance().isAllowSynchronize(allow.getServerId(), allow.getURLList(),
                    allow.getLastAccessMap());
        } else if (request instanceof RedirectToMaster) {
            // the next request to the master's cluster opens a new session, on its first (master) URL
            ServerUtility.removeCFSession(((RedirectToMaster) request).getMasterURL());
            return null;
        } else if (request instanceof LoadPackage) {
            // this server helps the master load its packages, one at a time
            Semaphore helper = CacheLoader.getInstance().getPkgHelperSemaphore();
            if (!helper.tryAcquire()) {
                return "BUSY";
            }
            try {
                CacheLoader.getInstance().loadPackage(((LoadPackage) request).getPackageAdminData(), false);
                return PackageLoadImpl.LOAD_SUCCESS;
            } finally {
                helper.release();
            }
        } else if (request instanceof SetInstruction) {
            SetInstruction inst = (SetInstruction) request;
            return ActiveCandidateProcess.setInstruction(inst.getCandidateId(), inst.getRegSysId(),
                    inst.getInstructionList());
        }
        LOGGER.error("Unsupported utilities request: {}", request);
        throw new Exception("Unsupported utilities request: " + (request == null ? null : request.getClass().getName()));
    }

    @Override
    public void close() throws Exception {
    }
}
