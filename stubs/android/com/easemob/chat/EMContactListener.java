/* Stand-in for the EaseMob chat SDK's contact listener: friend invitations and their answers. */
package com.easemob.chat;

public interface EMContactListener {
    /** Someone asked to become a contact of the signed-in user. */
    void onContactInvited(String username, String reason);

    /** Someone agreed to the signed-in user's request. */
    void onContactAgreed(String username);

    /** Someone refused the signed-in user's request. */
    void onContactRefused(String username);
}
