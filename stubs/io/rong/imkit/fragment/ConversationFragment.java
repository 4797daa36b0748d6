// Stand-in for the Rong IM kit's ConversationFragment (an IM service): shows whom the chat is with.
package io.rong.imkit.fragment;

public class ConversationFragment extends UriFragment {
}
