/*
 * Supplies the two tabs of the messages screen: position 0 is a ConversationsFragment titled
 * "GROUPS" and position 1 is a PrivateChatFragment titled "CHATS". Both fragments get the same
 * Bundle as their arguments.
 */
package in.mivinor.messages.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.mivinor.messages.view.fragment.ConversationsFragment;
import in.mivinor.messages.view.fragment.PrivateChatFragment;

public class MessagesViewPagerAdapter extends FragmentStatePagerAdapter {
    private Bundle fragmentBundle;

    public MessagesViewPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        fragmentBundle = bundle;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                ConversationsFragment conversationsFragment = new ConversationsFragment();
                conversationsFragment.setArguments(fragmentBundle);
                return conversationsFragment;
            case 1:
                PrivateChatFragment privateChatFragment = new PrivateChatFragment();
                privateChatFragment.setArguments(fragmentBundle);
                return privateChatFragment;
        }

        // The pager asks only for positions below getCount, so this null is reached only by a
        // direct call with some other position.
        return null;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "GROUPS";
            case 1:
                return "CHATS";
        }

        return null;
    }
}
