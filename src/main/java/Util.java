import java.util.Random;

public class Util {
	
	/**
	 * All 1000 entries stay 0 until init is called.
	 */
	public static float[] penalty = new float[1000];
	
	/**
	 * penalty[i] = pval^i; for example, pval 0.5 gives penalty[3] = 0.125. With pval < 1 high
	 * entries underflow to 0; with pval > 1 they can reach Infinity.
	 */
	public static void init (float pval){
		for (int i=0; i<penalty.length; i++)
			penalty[i] = (float)Math.pow(pval, i);
	}
	
	/**
	 * return a randomly chosen permutation of the numbers 0 to len-1.
	 * the generated permutations are all of equal probability.
	 */
	public static int[] getMixedSeq (int len, Random rand){
		int[] seq = new int[len];
		
		for (int i=0; i<len; i++)
			seq[i] = i;		
		
		// Swaps from the end: nextFloat() is below 1, so tgt falls in 0..i. For len 0 an empty
		// array is returned.
		for (int i=len-1; i>=0; i--){
			int tgt = (int)(rand.nextFloat()*(i+1));
			int val = seq[tgt]; seq[tgt] = seq[i]; seq[i] = val;
		}
		return seq;
	}
	
	/**
	 * Write a randomly picked permutation of the incoming array by swapping entries of the array as the algorithm moves on.
	 * the generated permutations are all of equal probability.
	 */
	public static void getMixedSeq (int[] seq, Random rand){
		// Shuffles in place: the contents are kept and only their order changes.
		for (int i=seq.length-1; i>=0; i--){
			int tgt = (int)(rand.nextFloat()*(i+1));
			int val = seq[tgt]; seq[tgt] = seq[i]; seq[i] = val;
		}
	}
	
	/**
	 * return a permutation of the indices of gew; the leading positions are drawn with probability
	 * proportional to their weights, the remaining positions are shuffled uniformly.
	 */
	public static int [] sort_gewichte(float [] gew,Random rand) {
		
		// Weights are expected to be non-negative; a sum of 0 makes every norm NaN.
		int N=gew.length;
		
		int []Seq=getSeq(N);
		float []norm=new float [N];
		float sum=0;
		for (float d:gew)
			sum=sum+d;
		
		for (int i=0;i<norm.length;i++)
			norm[i]=gew[i]/sum;
		
		
		//Grösse des verbleibenden Anteile von 1, wird progressiv kleiner 
		float totculm = 1; 
		
		//Der aktuelle Startindex
		int sstart1 = 0;
		
		while (sstart1 < N) {
			// Each round draws one remaining position with probability proportional to its weight.
			// The draw is swapped, with its weight, to sstart1 so later rounds only see sstart1+1
			// onward, and totculm keeps the weight still left.
			float random = rand.nextFloat()*totculm; 				// a value between 0 and rest
			float culm = 0;
		
			for (int i = sstart1; i < N; i++) {

				culm = culm + norm[i]; 
				// If rounding keeps culm below random to the end, nothing is swapped this round.
				if (culm < random)										//wenn culm kleiner als zufall ist 
					continue;
				totculm -= (norm[i]);
				
				//hier MUSS getauscht werden!! 
				tausche(Seq,i,sstart1);
				tausche(norm,i,sstart1);
				break;
			}
			// Stops once only about zero weight is left. For example, with gew {3,1,0} it stops
			// after 0 and 1 are drawn, and index 2 is shuffled below.
			if (totculm <= 1e-5f) break;
			sstart1++;
		}

		// After the break, sstart1 still points at the last drawn position, so this steps past it.
		// After a full loop it becomes N+1 and nothing is shuffled.
		sstart1++;
		
		// Lin. Shuffling des Verbleibenden 
		for (int i=N-1;i>=(sstart1);i--) { 
			int pos=rand.nextInt(i-sstart1+1)+sstart1;
			tausche(Seq,i,pos);
		}
		return Seq;
	}

	private static void tausche(int[] Seq, int i, int pos) {
		int h;
		h=Seq[i];
		Seq[i]=Seq[pos];
		Seq[pos]=h;
		
	}
	private static void tausche(float[] Seq, int i, int pos) {
		float h;
		h=Seq[i];
		Seq[i]=Seq[pos];
		Seq[pos]=h;
		
	}

	public static int[] getSeq(int N) {
		int [] Seq = new int [N];
		for (int i = 0;i<N;i++)
			Seq[i]=i;
		return Seq;
	}


}
