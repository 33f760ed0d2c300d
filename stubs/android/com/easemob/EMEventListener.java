/* Stand-in for the EaseMob chat SDK's event listener: told of each new message while signed in. */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
