// Stand-in for the Rong IM kit's MessageListFragment (an IM service): shows which group the chat is in.
package io.rong.imkit.fragment;

public class MessageListFragment extends UriFragment {
}
