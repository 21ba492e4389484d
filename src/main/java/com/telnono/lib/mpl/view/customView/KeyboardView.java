/*
 * A card-entry panel with its own digit keypad. It inflates LayoutIds.keyboardView into itself,
 * binds a password field and CVV2, month and year fields, and sends each keypad press to whichever
 * field activeField names. Focusing or tapping a field runs one of eight inner listeners: each
 * records that field in activeField, gives it the highlight color and the others the inactive
 * color, shows the keypad, disables the chosen field and enables the rest. onClick appends digits,
 * clears the field or deletes one character, and after a digit moves focus from password to CVV2
 * to month to year once each field is long enough. While scrollPending is true, the listeners also
 * post a scroll of CardActions.scrollView to its bottom.
 */
package com.telnono.lib.mpl.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.CardActions;
import unnamed.CardViewIds;
import unnamed.LayoutIds;

/**
 * initViews registers this view as the click listener of exactly twelve keys (ten digits, clear
 * and backspace), so onClick below only ever sees those keys.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener {

    public int defaultHeight = 700;
    /**
     * Starts true. Within this class only clearScrollPending changes it, and only to false. Every
     * field listener checks it before posting its scroll.
     */
    public boolean scrollPending = true;
    /**
     * onClick reads this to pick the target field. The initial 0, and any value outside 1 to 4,
     * make key presses do nothing. Inside this class it is written only through setActiveField.
     */
    public int activeField = 0; // 0: none 1: password 2: CVV2 3: year 4: month
    /**
     * Holds 0 to 9 in order after initViews. Key digitN takes digits.get(N) as its label, and
     * onClick appends that same element, so a key always types what it shows, whatever the list
     * holds.
     */
    public ArrayList<Integer> digits = new ArrayList<Integer>();

    /**
     * This and the views below are looked up in initViews and stay null until it has run.
     */
    public EditText passwordField;
    public TableLayout keypad;
    public EditText cvv2Field;
    public EditText yearField;
    public EditText monthField;
    public TextView cvv2Label;
    public LinearLayout keyLayout;
    public RelativeLayout panelLayout;
    public TextView hintLabel;

    /**
     * Inflation must come first because initViews finds every child by id. Without the inflated
     * children the lookups return null, and the listener calls on those results would throw.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), LayoutIds.keyboardView, this);
        initViews();
    }

    /**
     * These static accessors take the view explicitly. The inner listeners read and write the
     * owner's state only through them.
     */
    public static boolean isScrollPending(KeyboardView view) {
        return view.scrollPending;
    }

    public static EditText getCvv2Field(KeyboardView view) {
        return view.cvv2Field;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setActiveField(KeyboardView view, int activeField) {
        view.activeField = activeField;
        return activeField;
    }

    public static EditText getPasswordField(KeyboardView view) {
        return view.passwordField;
    }

    public static TableLayout getKeypad(KeyboardView view) {
        return view.keypad;
    }

    public static EditText getYearField(KeyboardView view) {
        return view.yearField;
    }

    public static EditText getMonthField(KeyboardView view) {
        return view.monthField;
    }

    /**
     * Returns the field's current text. After clearPassword or the clear key this is an empty
     * string.
     */
    public final String getPassword() {
        return passwordField.getText().toString();
    }

    public final String getCvv2() {
        return cvv2Field.getText().toString();
    }

    public final void clearPassword() {
        passwordField.setText("");
    }

    /**
     * Shows the keypad and disables all four fields in one step.
     */
    public final void disableInputs() {
        keypad.setVisibility(TableLayout.VISIBLE);
        passwordField.setEnabled(false);
        cvv2Field.setEnabled(false);
        yearField.setEnabled(false);
        monthField.setEnabled(false);
    }

    /**
     * Reverses disableInputs. GONE removes the keypad from layout as well as hiding it, and all
     * four fields become enabled again.
     */
    public final void enableInputs() {
        keypad.setVisibility(TableLayout.GONE);
        passwordField.setEnabled(true);
        cvv2Field.setEnabled(true);
        yearField.setEnabled(true);
        monthField.setEnabled(true);
    }

    public final void clearPasswordAnimation() {
        passwordField.clearAnimation();
    }

    /**
     * After this no listener posts the bottom scroll again, because nothing in this class sets the
     * flag back to true.
     */
    public void clearScrollPending() {
        scrollPending = false;
    }

    /**
     * Setting text directly bypasses onClick, so no focus advance happens here, even for a
     * password longer than 12 characters.
     */
    public void setPasswordText(String text) {
        passwordField.setText(text);
    }

    public final String getYear() {
        return yearField.getText().toString();
    }

    public final String getMonth() {
        return monthField.getText().toString();
    }

    /**
     * Like setPasswordText, this skips onClick's length check, so focus does not move to the month
     * field.
     */
    public void setCVV2Text(String text) {
        cvv2Field.setText(text);
    }

    public void setYearF(String text) {
        yearField.setText(text);
    }

    public void setMonthF(String text) {
        monthField.setText(text);
    }

    /**
     * True only for VISIBLE. Both INVISIBLE and GONE, which hideCardFields sets, give false. The
     * result is boxed as a Boolean.
     */
    public final Boolean isCvv2Visible() {
        if (cvv2Field.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /**
     * Must run after inflation. It fills digits, binds the nine child views, gives each of the
     * four fields a focus listener and a click listener, and wires the twelve keys to this view.
     */
    public final void initViews() {

        // Index N ends up holding N. Both the key labels and the appended values below depend on
        // this order.
        digits.add(0);
        digits.add(1);
        digits.add(2);
        digits.add(3);
        digits.add(4);
        digits.add(5);
        digits.add(6);
        digits.add(7);
        digits.add(8);
        digits.add(9);

        // super.findViewById searches this view's subtree, which is the layout just inflated. Each
        // cast throws ClassCastException if the layout uses another widget type for that id.
        passwordField = (EditText) super.findViewById(CardViewIds.passwordField);
        keypad = (TableLayout) super.findViewById(CardViewIds.keypad);
        cvv2Field = (EditText) super.findViewById(CardViewIds.cvv2Field);
        yearField = (EditText) super.findViewById(CardViewIds.yearField);
        monthField = (EditText) super.findViewById(CardViewIds.monthField);
        cvv2Label = (TextView) super.findViewById(CardViewIds.cvv2Label);
        keyLayout = (LinearLayout) super.findViewById(CardViewIds.keyLayout);
        panelLayout = (RelativeLayout) super.findViewById(CardViewIds.panelLayout);
        hintLabel = (TextView) super.findViewById(CardViewIds.hintLabel);

        // Each field gets both listeners with the same selection steps. A field is therefore
        // selected whether focus reaches it through requestFocus in onClick or the user taps it.
        passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordField.setOnClickListener(new PasswordClickListener(this));

        cvv2Field.setOnFocusChangeListener(new Cvv2FocusListener(this));
        cvv2Field.setOnClickListener(new Cvv2ClickListener(this));

        yearField.setOnFocusChangeListener(new YearFocusListener(this));
        yearField.setOnClickListener(new YearClickListener(this));

        monthField.setOnFocusChangeListener(new MonthFocusListener(this));
        monthField.setOnClickListener(new MonthClickListener(this));

        // Every digit key sends its presses here and takes its label from digits, so the keypad
        // shows the list's values key by key.
        super.findViewById(CardViewIds.digit0).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit0)).setText(digits.get(0).toString());

        super.findViewById(CardViewIds.digit1).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit1)).setText(digits.get(1).toString());

        super.findViewById(CardViewIds.digit2).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit2)).setText(digits.get(2).toString());

        super.findViewById(CardViewIds.digit3).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit3)).setText(digits.get(3).toString());

        super.findViewById(CardViewIds.digit4).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit4)).setText(digits.get(4).toString());

        super.findViewById(CardViewIds.digit5).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit5)).setText(digits.get(5).toString());

        super.findViewById(CardViewIds.digit6).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit6)).setText(digits.get(6).toString());

        super.findViewById(CardViewIds.digit7).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit7)).setText(digits.get(7).toString());

        super.findViewById(CardViewIds.digit8).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit8)).setText(digits.get(8).toString());

        super.findViewById(CardViewIds.digit9).setOnClickListener(this);
        ((TextView) super.findViewById(CardViewIds.digit9)).setText(digits.get(9).toString());

        // Clear and backspace keep their layout labels and act on whichever field is currently
        // active.
        super.findViewById(CardViewIds.clearKey).setOnClickListener(this);
        super.findViewById(CardViewIds.backspaceKey).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (activeField) {
            case 1:  // field password
                // A digit key appends one character to the end of the current text, wherever the
                // cursor is.
                if (view.getId() == CardViewIds.digit0) {
                    passwordField.append(digits.get(0).toString());
                } else if (view.getId() == CardViewIds.digit1) {
                    passwordField.append(digits.get(1).toString());
                } else if (view.getId() == CardViewIds.digit2) {
                    passwordField.append(digits.get(2).toString());
                } else if (view.getId() == CardViewIds.digit3) {
                    passwordField.append(digits.get(3).toString());
                } else if (view.getId() == CardViewIds.digit4) {
                    passwordField.append(digits.get(4).toString());
                } else if (view.getId() == CardViewIds.digit5) {
                    passwordField.append(digits.get(5).toString());
                } else if (view.getId() == CardViewIds.digit6) {
                    passwordField.append(digits.get(6).toString());
                } else if (view.getId() == CardViewIds.digit7) {
                    passwordField.append(digits.get(7).toString());
                } else if (view.getId() == CardViewIds.digit8) {
                    passwordField.append(digits.get(8).toString());
                } else if (view.getId() == CardViewIds.digit9) {
                    passwordField.append(digits.get(9).toString());
                }
                if (view.getId() == CardViewIds.clearKey) {
                    // setText(null) leaves the field empty, the same result as clearPassword.
                    passwordField.setText(null);
                } else if (view.getId() == CardViewIds.backspaceKey) {
                    // The Editable is the field's own text, so delete changes it in place. On an
                    // empty field the length is 0 and nothing is deleted. With "1234" the length
                    // is 4, and delete(3, 4) removes the final "4".
                    int length;
                    Editable text = passwordField.getText();
                    length = text.length();
                    if (length > 0) {
                        text.delete((length - 1), length);
                    }
                }
                // Only digit presses can advance focus. After clear or backspace, focus stays put
                // even if the text is still long.
                if (view.getId() != CardViewIds.backspaceKey && view.getId() != CardViewIds.clearKey) {
                    // The length is checked after the append, so the 13th digit moves focus:
                    // "123456789012" plus "3" gives 13, which is more than 12. If focus moves,
                    // Cvv2FocusListener sets activeField to 2. If it does not, later digits keep
                    // being appended here, since nothing caps the length.
                    if ((passwordField.getText().length() > 12))
                        cvv2Field.requestFocus();
                }
                break;

            case 2: // field CVV2
                // Same key handling as the password case, aimed at cvv2Field.
                if (view.getId() == CardViewIds.digit0) {
                    cvv2Field.append(digits.get(0).toString());
                } else if (view.getId() == CardViewIds.digit1) {
                    cvv2Field.append(digits.get(1).toString());
                } else if (view.getId() == CardViewIds.digit2) {
                    cvv2Field.append(digits.get(2).toString());
                } else if (view.getId() == CardViewIds.digit3) {
                    cvv2Field.append(digits.get(3).toString());
                } else if (view.getId() == CardViewIds.digit4) {
                    cvv2Field.append(digits.get(4).toString());
                } else if (view.getId() == CardViewIds.digit5) {
                    cvv2Field.append(digits.get(5).toString());
                } else if (view.getId() == CardViewIds.digit6) {
                    cvv2Field.append(digits.get(6).toString());
                } else if (view.getId() == CardViewIds.digit7) {
                    cvv2Field.append(digits.get(7).toString());
                } else if (view.getId() == CardViewIds.digit8) {
                    cvv2Field.append(digits.get(8).toString());
                } else if (view.getId() == CardViewIds.digit9) {
                    cvv2Field.append(digits.get(9).toString());
                }
                if (view.getId() == CardViewIds.clearKey) {
                    cvv2Field.setText(null);
                } else if (view.getId() == CardViewIds.backspaceKey) {
                    int length;
                    // Same in-place removal of the last character as for the password field. An
                    // empty CVV2 stays empty.
                    Editable text = cvv2Field.getText();
                    length = text.length();

                    if (length > 0) {
                        text.delete((length - 1), length);
                    }
                }
                if (view.getId() != CardViewIds.backspaceKey && view.getId() != CardViewIds.clearKey) {
                    // Fires on the fourth digit: "123" plus "4" has length 4, which is more than
                    // 3. Focus then goes to the month field, whose focus listener sets activeField
                    // to 4.
                    if (cvv2Field.getText().length() > 3)
                        monthField.requestFocus();
                }
                break;

            case 3: // field year
                // The year case uses the same keys but has no length check afterwards. Focus never
                // leaves the year field from here, and digits keep being appended with no limit.
                if (view.getId() == CardViewIds.digit0) {
                    yearField.append(digits.get(0).toString());
                } else if (view.getId() == CardViewIds.digit1) {
                    yearField.append(digits.get(1).toString());
                } else if (view.getId() == CardViewIds.digit2) {
                    yearField.append(digits.get(2).toString());
                } else if (view.getId() == CardViewIds.digit3) {
                    yearField.append(digits.get(3).toString());
                } else if (view.getId() == CardViewIds.digit4) {
                    yearField.append(digits.get(4).toString());
                } else if (view.getId() == CardViewIds.digit5) {
                    yearField.append(digits.get(5).toString());
                } else if (view.getId() == CardViewIds.digit6) {
                    yearField.append(digits.get(6).toString());
                } else if (view.getId() == CardViewIds.digit7) {
                    yearField.append(digits.get(7).toString());
                } else if (view.getId() == CardViewIds.digit8) {
                    yearField.append(digits.get(8).toString());
                } else if (view.getId() == CardViewIds.digit9) {
                    yearField.append(digits.get(9).toString());
                }
                if (view.getId() == CardViewIds.clearKey) {
                    yearField.setText(null);
                } else if (view.getId() == CardViewIds.backspaceKey) {
                    int length;
                    // Backspace on the year field, with the same empty-field guard as the other
                    // cases.
                    Editable text = yearField.getText();
                    length = text.length();
                    if (length > 0) {
                        text.delete((length - 1), length);
                    }
                }
                break;

            case 4: // field month
                // Same key handling, aimed at monthField.
                if (view.getId() == CardViewIds.digit0) {
                    monthField.append(digits.get(0).toString());
                } else if (view.getId() == CardViewIds.digit1) {
                    monthField.append(digits.get(1).toString());
                } else if (view.getId() == CardViewIds.digit2) {
                    monthField.append(digits.get(2).toString());
                } else if (view.getId() == CardViewIds.digit3) {
                    monthField.append(digits.get(3).toString());
                } else if (view.getId() == CardViewIds.digit4) {
                    monthField.append(digits.get(4).toString());
                } else if (view.getId() == CardViewIds.digit5) {
                    monthField.append(digits.get(5).toString());
                } else if (view.getId() == CardViewIds.digit6) {
                    monthField.append(digits.get(6).toString());
                } else if (view.getId() == CardViewIds.digit7) {
                    monthField.append(digits.get(7).toString());
                } else if (view.getId() == CardViewIds.digit8) {
                    monthField.append(digits.get(8).toString());
                } else if (view.getId() == CardViewIds.digit9) {
                    monthField.append(digits.get(9).toString());
                }
                if (view.getId() == CardViewIds.clearKey) {
                    monthField.setText(null);
                } else if (view.getId() == CardViewIds.backspaceKey) {
                    int length;
                    Editable text = monthField.getText();
                    length = text.length();

                    if (length > 0) {
                        text.delete((length - 1), length);
                    }
                }
                if (view.getId() != CardViewIds.backspaceKey && view.getId() != CardViewIds.clearKey) {
                    // Two digits are enough: "1" plus "2" has length 2, which is more than 1, so
                    // focus jumps to the year field. This completes the password, CVV2, month,
                    // year order.
                    if (monthField.getText().length() > 1)
                        yearField.requestFocus();
                }
                break;
            // activeField 0, the start value, or any unknown value ignores the press completely.
            default:
                break;
        }
    }

    /**
     * Hides the CVV2, month and year inputs and the CVV2 label with GONE, which removes them from
     * layout. The password field stays. isCvv2Visible then returns false.
     */
    public final void hideCardFields() {
        cvv2Field.setVisibility(GONE);
        yearField.setVisibility(GONE);
        monthField.setVisibility(GONE);
        cvv2Label.setVisibility(GONE);
    }

    /**
     * Makes those four views VISIBLE again. It does not change activeField, enabled state or
     * colors.
     */
    public final void showCardFields() {
        cvv2Field.setVisibility(VISIBLE);
        yearField.setVisibility(VISIBLE);
        monthField.setVisibility(VISIBLE);
        cvv2Label.setVisibility(VISIBLE);
    }

    /**
     * Selects the password field. It shows the keypad, gives the other three fields the inactive
     * color for text and hint, gives the password field the highlight color, sets activeField to 1
     * and leaves only the password field disabled. The same object is the Runnable posted for the
     * scroll.
     */
    private final class PasswordFocusListener implements OnFocusChangeListener, Runnable {
        /**
         * Always the enclosing KeyboardView, because initViews passes this to every listener.
         */
        KeyboardView owner;

        public PasswordFocusListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#039BE5"));

            // From here on, onClick sends digit presses into the password field.
            KeyboardView.setActiveField(owner, 1);

            // post runs this object's run method later on the UI thread, rather than inside the
            // focus callback.
            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            // The selected field is disabled and the other three are enabled, so the password
            // field is filled only through the keypad.
            KeyboardView.getPasswordField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        /**
         * Uses the scroll view's own bottom coordinate within its parent as the vertical scroll
         * offset, moving its content toward the end.
         */
        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Repeats the steps of PasswordFocusListener on a tap, so a tap selects the password field
     * even when no focus change occurs.
     */
    private final class PasswordClickListener implements OnClickListener, Runnable {
        KeyboardView owner;

        public PasswordClickListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#039BE5"));

            // Sets the same activeField value of 1 as the focus path, so either path routes the
            // keypad the same way.
            KeyboardView.setActiveField(owner, 1);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            KeyboardView.getPasswordField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        /**
         * Same bottom scroll as the focus listener's run method.
         */
        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Selects the CVV2 field the same way. activeField becomes 2, CVV2 gets the highlight color,
     * and CVV2 is the one disabled field.
     */
    private final class Cvv2FocusListener implements OnFocusChangeListener, Runnable {
        KeyboardView owner;

        public Cvv2FocusListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#039BE5"));

            KeyboardView.setActiveField(owner, 2);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            // Disabling CVV2 while enabling the password, year and month fields leaves those three
            // able to take focus or taps, which switches the selection away.
            KeyboardView.getCvv2Field(owner).setEnabled(false);
            KeyboardView.getPasswordField(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Tap version of Cvv2FocusListener with identical steps, ending with activeField set to 2.
     */
    private final class Cvv2ClickListener implements OnClickListener, Runnable {
        KeyboardView owner;

        public Cvv2ClickListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#039BE5"));

            KeyboardView.setActiveField(owner, 2);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            KeyboardView.getCvv2Field(owner).setEnabled(false);
            KeyboardView.getPasswordField(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        /**
         * Scrolls CardActions.scrollView the same way as the password listeners.
         */
        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Selects the year field. activeField becomes 3 and the year field is the one disabled input.
     * onClick's month case reaches this through requestFocus after two month digits.
     */
    private final class YearFocusListener implements OnFocusChangeListener, Runnable {
        KeyboardView owner;

        public YearFocusListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#039BE5"));

            KeyboardView.setActiveField(owner, 3);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            KeyboardView.getYearField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getPasswordField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Tap version of YearFocusListener with identical steps and activeField 3.
     */
    private final class YearClickListener implements OnClickListener, Runnable {
        KeyboardView owner;

        public YearClickListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#039BE5"));

            KeyboardView.setActiveField(owner, 3);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            // Only the year field is disabled. The password, CVV2 and month fields are enabled
            // again.
            KeyboardView.getYearField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getPasswordField(owner).setEnabled(true);
            KeyboardView.getMonthField(owner).setEnabled(true);
        }

        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Selects the month field. activeField becomes 4 and the month field is the one disabled
     * input. onClick's CVV2 case reaches this after the fourth CVV2 digit.
     */
    private final class MonthFocusListener implements OnFocusChangeListener, Runnable {
        KeyboardView owner;

        public MonthFocusListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#039BE5"));

            // After this, onClick's month case handles key presses and advances to the year field
            // at two digits.
            KeyboardView.setActiveField(owner, 4);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            KeyboardView.getMonthField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getPasswordField(owner).setEnabled(true);
        }

        /**
         * Same deferred bottom scroll, posted only while scrollPending is true.
         */
        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }

    /**
     * Tap version of MonthFocusListener with identical steps and activeField 4.
     */
    private final class MonthClickListener implements OnClickListener, Runnable {
        KeyboardView owner;

        public MonthClickListener(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            KeyboardView.getKeypad(owner).setVisibility(TableLayout.VISIBLE);
            KeyboardView.getPasswordField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setHintTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setHintTextColor(Color.parseColor("#616161"));

            KeyboardView.getPasswordField(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getCvv2Field(owner).setTextColor(Color.parseColor("#616161"));
            KeyboardView.getYearField(owner).setTextColor(Color.parseColor("#616161"));

            KeyboardView.getMonthField(owner).setHintTextColor(Color.parseColor("#039BE5"));
            KeyboardView.getMonthField(owner).setTextColor(Color.parseColor("#039BE5"));

            KeyboardView.setActiveField(owner, 4);

            if (KeyboardView.isScrollPending(owner))
                CardActions.scrollView.post(this);
            // The month field is disabled and the CVV2, year and password fields are enabled,
            // matching the focus path.
            KeyboardView.getMonthField(owner).setEnabled(false);
            KeyboardView.getCvv2Field(owner).setEnabled(true);
            KeyboardView.getYearField(owner).setEnabled(true);
            KeyboardView.getPasswordField(owner).setEnabled(true);
        }

        /**
         * Scrolls to the same bottom offset as every other listener's run method.
         */
        public void run() {
            CardActions.scrollView.scrollTo(0, CardActions.scrollView.getBottom());
        }
    }
}
