/*
 * Takes a free-text message and hands it to an email app; the activity sends nothing itself. The
 * send button fills the subject and body, and the back button closes the screen with a slide.
 */
package org.selleren.selleren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.selleren.selleren.Models.LanguagesModel;

/** Contact us: the typed message goes to the mail app, addressed to the support address. */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.contact_us_title)).setText(LanguagesModel.callback_text);
        final EditText message = findViewById(R.id.contact_us_message);

        findViewById(R.id.contact_us_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email,
                // unlike ACTION_SEND, which also offers sharing apps.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Read at tap time, so an empty field sends an empty body.
                mail.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                // With a chooser, the system shows its own "no apps" notice when nothing handles
                // mailto, instead of startActivity throwing.
                startActivity(Intent.createChooser(mail, LanguagesModel.callback_text));
            }
        });
        findViewById(R.id.contact_us_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }
}
