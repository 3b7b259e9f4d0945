package com.ralnenex.plantswapp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralnenex.plantswapp.Likes.InterestedUser;
import com.ralnenex.plantswapp.Utils.SendNotification;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ==Class information==
 * The chat between the owner of a plant and a user that liked it. Both open it with the same like
 * (extra "like"), so both read and write the messages under Chat/ChatId/<chatId>, the chat node
 * that the like made. The user's own messages are shown on the right, the other member's on the
 * left. After a message is sent, the other member gets a push notification.
 */
public class ChatActivity extends AppCompatActivity {

    private String currentUserId, otherUserId;
    private DatabaseReference mChatDb, mUsersDb;
    private EditText mMessage;
    private ArrayAdapter<String> mAdapter;
    private final ArrayList<String> mTexts = new ArrayList<>();
    private final ArrayList<Boolean> mMine = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        InterestedUser like = getIntent().getExtras().getParcelable("like");
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        //  The other member is the owner when the liker opens the chat, and the liker when the owner does.
        otherUserId = currentUserId.equals(like.getLikerId()) ? like.getOwnerId() : like.getLikerId();
        mUsersDb = FirebaseDatabase.getInstance().getReference().child("Users");
        mChatDb = FirebaseDatabase.getInstance().getReference().child("Chat").child("ChatId").child(like.getChatId());

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTexts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setGravity(mMine.get(position) ? Gravity.END : Gravity.START);
                return row;
            }
        };
        ListView messages = findViewById(R.id.messages_list);
        messages.setAdapter(mAdapter);

        mMessage = findViewById(R.id.message_et);
        Button sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        //  The messages' keys are made in the order they were sent, so the children come in that order.
        mChatDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mTexts.clear();
                mMine.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    mTexts.add(String.valueOf(message.child("Text").getValue()));
                    mMine.add(currentUserId.equals(message.child("Sender").getValue()));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    private void sendMessage() {
        final String text = mMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Map message = new HashMap();
        message.put("Sender", currentUserId);
        message.put("Text", text);
        mChatDb.push().updateChildren(message);
        mMessage.setText("");

        //  The other member's NotificationKey addresses the notification, headed with this user's name.
        mUsersDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Object notificationKey = dataSnapshot.child(otherUserId).child("NotificationKey").getValue();
                final String name = String.valueOf(dataSnapshot.child(currentUserId).child("Name").getValue());
                if (notificationKey != null) {
                    //  SendNotification blocks until the service answers, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new SendNotification(text, name, notificationKey.toString());
                        }
                    }).start();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }
}
