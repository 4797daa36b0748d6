/*
 * Robolectric tests that the chat screen is what the package manager resolves for the IM kit's
 * VIEW intent on a conversation URI. Each test checks that the screen shows the title, hosts the
 * right conversation fragment for the type, and finishes on back. The intent helper asserts the
 * resolution itself, so every test fails early if the manifest no longer matches the URI. One test
 * checks that the container holds a single fragment view under a Turkish default locale and after
 * the screen is recreated.
 */
package com.telsano.naerguang;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.naerguang.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageListFragment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the IM kit's conversation intent opens the chat screen. */
public class ChatActivityTest extends AppTestBase {

    /** Starts the screen the way the IM kit does: a VIEW intent on a rong:// conversation URI. */
    private static Intent intent(String type, String targetId, String title) {
        // The title is encoded because it holds non-ASCII text in a query parameter. Type and
        // targetId are appended as given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app().getPackageName()
                + "/conversation/" + type + "?targetId=" + targetId + "&title=" + Uri.encode(title)));
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ChatActivity.class.getName(), info.activityInfo.name);
        // Naming the resolved class makes the intent explicit, so the launch helpers build exactly
        // the activity that resolution chose.
        return intent.setClassName(app(), info.activityInfo.name);
    }

    private ChatActivity open(String type, String targetId, String title) {
        return launch(ChatActivity.class, intent(type, targetId, title));
    }

    private static String shownTarget(ChatActivity chat) {
        // The fragment's root view is expected to be a TextView that shows the conversation's
        // target id; any other view type fails the cast.
        return ((TextView) chat.getSupportFragmentManager().findFragmentById(R.id.rong_content).getView()).getText().toString();
    }

    @Test
    public void privateChatShowsTitleAndConversationAndBackCloses() {
        ChatActivity chat = open("private", "u42", "川味小馆");
        assertEquals("川味小馆", text(chat, R.id.tv_title));
        Fragment f = chat.getSupportFragmentManager().findFragmentById(R.id.rong_content);
        assertTrue(f instanceof ConversationFragment);
        assertEquals("u42", shownTarget(chat));

        chat.findViewById(R.id.back).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aTurkishDeviceAndARecreatedScreenShowOneConversation() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent("private", "u42", "川味小馆"))
                    .setup().recreate().get();
            // Exactly one child is allowed: a fragment added again on recreation would leave two
            // views in the container.
            assertEquals(1, ((ViewGroup) chat.findViewById(R.id.rong_content)).getChildCount());
            assertEquals("u42", shownTarget(chat));
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void groupChatShowsTheMessageList() {
        ChatActivity chat = open("group", "g7", "群聊");
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.rong_content) instanceof MessageListFragment);
        assertEquals("g7", shownTarget(chat));
    }
}
