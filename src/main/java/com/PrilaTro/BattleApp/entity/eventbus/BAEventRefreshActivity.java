/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventRefreshActivity {
}
