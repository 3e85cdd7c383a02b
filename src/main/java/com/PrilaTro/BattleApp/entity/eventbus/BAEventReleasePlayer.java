/*
 * Empty class with no state; only its type tells receivers anything.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventReleasePlayer {
}
