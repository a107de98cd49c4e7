/*
 * Contact page with two large buttons. afterViews sets the label, icon and text of the web and
 * mail buttons. The click handlers with the same names open the web page in a browser or start an
 * email to the contact address.
 */
package com.callafen.halas.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.callafen.halas.R;
import com.callafen.halas.util.BigButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Strona kontakt.
 */
@EFragment(R.layout.fragment_contact)
public class ContactFragment extends Fragment {

    @ViewById
    BigButton bigButtonMail;

    @ViewById
    BigButton bigButtonWeb;


    @AfterViews
    void afterViews() {
        bigButtonWeb.setText1("Strona www");
        bigButtonWeb.setImageResource(R.drawable.ic_contact_web);
        bigButtonWeb.setText2("www.contact-site.example");
        // Both buttons use the same text size for their second line.
        bigButtonWeb.setText2Size(21);

        bigButtonMail.setText1("Adres email");
        bigButtonMail.setImageResource(R.drawable.ic_contact_mail);
        bigButtonMail.setText2("contact@contact-site.example");
        bigButtonMail.setText2Size(21);
    }

    @Click
    void bigButtonWeb() {
        // ACTION_VIEW with an http Uri is handled by an app that opens web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contact-site.example")));
    }

    @Click
    void bigButtonMail() {
        // ACTION_SENDTO with a mailto Uri limits targets to email apps, and the chooser asks the
        // user to pick one each time.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@contact-site.example", null));
        startActivity(Intent.createChooser(intent, "Wyślij wiadomość email"));
    }
}
