/*
 * Cell contract adding row baseline ascent, descent and vertical alignment.
 */
package org.synorel.iset.isetdisplayer;

interface BaselineCell extends Cell {
    void setBaselineAscent(int baselineAscent);
    void setBaselineDescent(int baselineDescent);
    void setVertAlignment(int alignment);
}
