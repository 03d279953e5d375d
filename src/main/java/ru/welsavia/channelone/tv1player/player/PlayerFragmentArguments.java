/*
 * Declares an empty package-private class with no fields or methods.
 */
package ru.welsavia.channelone.tv1player.player;

class PlayerFragmentArguments {
}
