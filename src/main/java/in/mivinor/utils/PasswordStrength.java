package in.mivinor.utils;

import android.content.Context;

import in.mivinor.R;

/**
 * Strength of a new password, from one point each for: at least 8 characters, both lower and
 * upper case, a digit, and a character that is neither letter nor digit.
 */
public enum PasswordStrength {
    WEAK(R.string.password_strength_weak, 0xFFE53935),
    MEDIUM(R.string.password_strength_medium, 0xFFFB8C00),
    STRONG(R.string.password_strength_strong, 0xFF7CB342),
    VERY_STRONG(R.string.password_strength_very_strong, 0xFF2E7D32);

    private final int textId;
    private final int color;

    PasswordStrength(int textId, int color) {
        this.textId = textId;
        this.color = color;
    }

    public String getText(Context context) {
        return context.getString(textId);
    }

    public int getColor() {
        return color;
    }

    public static PasswordStrength calculateStrength(String password) {
        boolean lower = false, upper = false, digit = false, other = false;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else other = true;
        }
        int score = (password.length() >= 8 ? 1 : 0) + (lower && upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (score <= 1 || password.length() < 6) return WEAK;
        if (score == 2) return MEDIUM;
        if (score == 3) return STRONG;
        return VERY_STRONG;
    }
}
