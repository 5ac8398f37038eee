package org.synorel.ibt.external.services.prometric;

import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.TimeoutHashtable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenTimoutHashtable extends TimeoutHashtable<String, String> {

    private static final Logger LOG = LoggerFactory.getLogger(TokenTimoutHashtable.class);

    public TokenTimoutHashtable(long defaultTimeout) {
        super(defaultTimeout);
    }

    @Override
    protected void notifyItemTimeout(String key, String value) {
        super.notifyItemTimeout(key, value);
        // A null key or value skips only the log line, since the base handling above has already
        // run.
        if (key != null && value != null) {
            LOG.info("LaunchTestSequence : Token [{}] for the candidate [{}] has timed out",
                     SystemUtils.obfuscateString(key), value);
        }
    }
}
