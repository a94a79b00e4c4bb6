package mod.lwhrvw.astrocraft.config;

import java.util.List;

/**
 * A curve through points given by their x and y values, with x rising.
 */
public class CurveConfig {

    public enum INTERPOLATION {
        LINEAR
    }

    private final List<Double> xs;
    private final List<Double> ys;

    public CurveConfig(List<Double> xs, List<Double> ys, INTERPOLATION interpolation) {
        this.xs = xs;
        this.ys = ys;
        // LINEAR is the only interpolation, so it need not be kept
    }

    /**
     * @return The curve's value at x, held at the end values outside the points
     */
    public double get(double x) {
        int last = xs.size() - 1;
        if (x <= xs.get(0)) return ys.get(0);
        if (x >= xs.get(last)) return ys.get(last);
        int i = 1;
        while (xs.get(i) < x) i++;
        double f = (x - xs.get(i - 1)) / (xs.get(i) - xs.get(i - 1));
        return ys.get(i - 1) + f * (ys.get(i) - ys.get(i - 1));
    }
}
