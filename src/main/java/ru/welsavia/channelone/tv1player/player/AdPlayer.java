/*
 * Declares a package-private interface with no methods.
 */
package ru.welsavia.channelone.tv1player.player;

interface AdPlayer {
}
