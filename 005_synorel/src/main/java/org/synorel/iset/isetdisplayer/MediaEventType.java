package org.synorel.iset.isetdisplayer;

/**
 * Possible types of events.
 */
enum MediaEventType {
    /**
     * NOT_SET is the first constant.
     */
    NOT_SET,
    NOT_TIMED,
    TIMED,
}
