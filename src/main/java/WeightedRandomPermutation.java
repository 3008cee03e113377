/*
 * Builds a weighted random permutation lazily: get(i) fills positions pos..i, each time choosing a
 * remaining entry with probability proportional to its weight, swapping it into place and keeping
 * earlier picks. setWeights loads the identity order and the weight total; reset rewinds pos and
 * restores that total but keeps the current order. setRng must be called before drawing, since rng
 * starts null.
 */
import java.util.Random;

		public class WeightedRandomPermutation { 
		    int[] permutation;
		    double[] weights;
		    int pos = 0;
		    int size = 0;
		    float sumWeights; 
		    Random rng = null;
		    
		    public WeightedRandomPermutation(int size) {
		        this.size = size;
		        this.permutation = new int[size];
		        this.weights = new double[size];
		    }
		    public WeightedRandomPermutation(int size, double[] newWeights) {
		        this.size = size;
		        this.permutation = new int[size];
		        this.weights = new double[size];
		        setWeights(newWeights);
		    }


		    private float max;
		    public final void reset() {
		        pos = 0;
		        sumWeights = max;
		    }

		    public void setWeights(double[] newWeights) {
		    	float accuW = 0;
		        if (size != weights.length) {
		            throw new IllegalArgumentException("Array length must match size");
		        } else {
		            for (int i = 0; i < size; i++) {
		                permutation[i] = i;
		                weights[i] = newWeights[i];
		                accuW = (float) (accuW + weights[i]);
		            }
		        }
		        sumWeights = accuW;
		        max = accuW;
		        pos = 0;
		    }
		    
		    public final int get(int i) {
		        // Positions below pos are already fixed, so those calls just return the stored
		        // entry.
		        if (i >= pos) {
		            for (int j = pos; j <= i; j++) {
		                //Assuming both are same length(weights=size)
		                if(sumWeights > 0.001){
		                	// Roulette walk over the unpicked tail: with remaining weights 1 and 3
		                	// (sum 4) and r = 2.5, w goes 1 then 4, so k lands on the weight-3
		                	// entry; k stops at size-1 if float rounding leaves r above the total.
		                	float r = rng.nextFloat() * sumWeights;
		                	int k = pos;
		                	float w  = (float) weights[k];
		                    while (w < r && k < size-1){
		                        k++; 
		                        w+=weights[k];
		                    }
		                    // Drops the picked weight so later draws range only over unpicked
		                    // entries.
		                    sumWeights -= weights[k];
		                    int temp = permutation[j];
		                    permutation[j] = permutation[k];
		                    permutation[k] = temp;
		                    // Weights move with their indices so weights[pos..] stays aligned with
		                    // the unpicked entries.
		                    double tempw = weights[j];
		                    weights[j] = weights[k];
		                    weights[k] = tempw;
		                } else{
		                	// When almost no weight remains, picks uniformly among positions
		                	// j..size-1 instead.
		                	int k = rng.nextInt(size - j) + j;
		                    int temp = permutation[j];
		                    permutation[j] = permutation[k];
		                    permutation[k] = temp;
		                    double tempw = weights[j];
		                    weights[j] = weights[k];
		                    weights[k] = tempw;
		                }
		                pos++;
		            }
		        }
		        return permutation[i];
		    }
		    public void setRng(Random rng) {
		        this.rng = rng;
		    }
		}
