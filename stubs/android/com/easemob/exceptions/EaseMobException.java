/* Stand-in for the EaseMob chat SDK's exception: a chat-service call failed. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
