/*
 * Marker interface with no methods; implementing it adds no obligations.
 */
package ru.welsavia.channelone.tv1player.player;

public interface DialogButtonListener {
}
