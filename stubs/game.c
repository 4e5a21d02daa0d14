/*
 * Stand-in for the game's native library (libgame.so, the game's compiled C++), which is not
 * rebuilt here. It is empty: the activities only load it.
 */
