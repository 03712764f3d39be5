/**
 * Quadratic curve for the flying blocks: from p[0] through the pull of p[2] to p[1]. evaluate
 * writes the point at t (0..100) into p[3].
 */
public class Curve {
	public void evaluate(int[][] p, int t) {
		int u = 100 - t;
		for (int i = 0; i < 2; i++) {
			p[3][i] = (u * u * p[0][i] + 2 * u * t * p[2][i] + t * t * p[1][i]) / 10000;
		}
	}
}
