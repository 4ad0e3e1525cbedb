/*
 * Renders a text progress bar that fits a display line, tracking added progress against a maximum
 * and showing it as a bracketed bar or a percentage.
 */
package io.mpos.accessories.miura;

public final class ProgressBar {
    private final int barWidth;
    private int max;
    private int progress;

    /**
     * Two characters are reserved, and render draws barWidth - 2 inner cells. For example, line
     * width 20 gives barWidth 18, 16 cells and an 18-character string including brackets.
     */
    public ProgressBar(int lineWidth) {
        barWidth = lineWidth - 2;
    }

    private int computePercent() {
        // A zero maximum or progress past the maximum counts as 100%. Otherwise integer division
        // truncates, so 50 of 200 gives 25.
        if (max == 0 || progress > max) {
            return 100;
        }
        return progress * 100 / max;
    }

    public final String render() {
        int num = computePercent();
        int numInWidth = barWidth - 2;
        // With 16 cells at 25%, cnt is 4: four '=' cells, a '>' head at index 4, then 11 spaces.
        // Once progress reaches max, the head is drawn as '='.
        int cnt = num * numInWidth / 100;
        boolean finalize = progress >= max;
        StringBuilder res = new StringBuilder();
        res.append("[");
        for (int i = 0; i < numInWidth; i++) {
            if (i < cnt) {
                res.append("=");
            } else if (i == cnt) {
                res.append(finalize ? "=" : ">");
            } else {
                res.append(" ");
            }
        }
        res.append("]");
        return res.toString();
    }

    public final void setMax(int val) {
        this.max = val;
    }

    public final String getPercentText() {
        return Integer.toString(computePercent()) + "%";
    }

    public final void addProgress(int val) {
        progress += val;
    }
}
