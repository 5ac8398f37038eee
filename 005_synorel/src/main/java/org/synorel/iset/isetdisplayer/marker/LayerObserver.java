/*
 * Observer subtype that ModelInterface.addModelObserver requires, so models register only
 * observers typed this way.
 */
package org.synorel.iset.isetdisplayer.marker;

import java.util.Observer;

public interface LayerObserver extends Observer {

}
