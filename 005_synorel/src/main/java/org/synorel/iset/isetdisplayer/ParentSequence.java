/*
 * Lets a parent register child sequences and learn when each finishes.
 */
package org.synorel.iset.isetdisplayer;

interface ParentSequence {
   void childFinished(ChildSequence child);

   void addToSequenceList(ChildSequence child);
}
