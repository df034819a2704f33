/*
 * Keeps an EditText limited to ASCII letters, digits and a fixed set of punctuation. Before each
 * edit it saves the current text if that text is fully allowed, otherwise it saves an empty
 * string. After the edit, the first disallowed character shows a toast and restores the saved
 * text. For example, with "ab" in the field, typing "é" gives "abé", which fails the check and is
 * reset to "ab".
 */
package com.draneno.classfile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.draneno.smilekonnect.R;

public class MyTextWatcher implements TextWatcher{

    Context context;
    EditText edt;
    /**
     * Last text known to be fully valid, or "" when the text before the edit already held a
     * disallowed character, in which case a rejected edit clears the field.
     */
    String before = "";

    public MyTextWatcher(Context context, EditText edt){

        this.context = context;
        this.edt = edt;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        before = s.toString();

        // One bad character is enough to stop saving, hence the break.
        for(int n = 0; n < s.toString().length(); n++) {

            // Matches exactly one character; spaces and non-ASCII letters are not in the class, so
            // they are rejected.
            String allowString = "[A-Za-z0-9\\/\\-:;()$&@.,?!#%^*+=_|~<>\\[\\]\\{\\}]";
            if (!s.toString().substring(n, n + 1).matches(allowString)) {
                before = "";
                break;
            }

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

        for(int n = 0; n < s.toString().length(); n++) {

            String allowString = "[A-Za-z0-9\\/\\-:;()$&@.,?!#%^*+=_|~<>\\[\\]\\{\\}]";
            if (!s.toString().substring(n, n + 1).matches(allowString)) {


                Toast.makeText(context, context.getString(R.string.invalid_character), Toast.LENGTH_SHORT).show();
                // setText re-enters this watcher. The re-entrant beforeTextChanged sees the
                // rejected text and sets before to "", but the restored text is either valid or
                // empty and passes the check, so the recursion ends. The next edit then saves the
                // restored text again.
                edt.setText(before);
                break;
            }

        }

    }



}
