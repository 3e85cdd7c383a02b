/*
 * Has no fields or methods; the class type itself is the message.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventPlayerOnCompletion {
}
