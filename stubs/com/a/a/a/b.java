// Stand-in for the phone's billing (SMS purchase) helper (com.a.a.a.b). It answers unpaid: a
// purchase reports failure (at) and lets the canvas's dialog take input again. It grants nothing.
// Only a test's own call to answerPaidForTest makes it report success.
package com.a.a.a;

public class b {
    private static boolean paidForTest;

    private final Object canvas;
    /** The product being bought, 0..4. */
    public int index;
    /** The purchase succeeded. */
    public boolean as;
    /** The purchase failed. */
    public boolean at;
    public boolean al;
    public boolean ac;

    public b(Object canvas) {
        this.canvas = canvas;
    }

    /** For tests only: makes the next answers paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void s() {
        answer();
    }

    public void p() {
        answer();
    }

    private void answer() {
        as = paidForTest;
        at = !paidForTest;
        try {
            canvas.getClass().getField("enabledD").setBoolean(canvas, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTitle(int i) {
        return "Purchase " + i;
    }

    public String getText(int i) {
        return "Buy product " + i + "?";
    }
}
