package com.dravaren.basesdk.service.loc.impl.alg;

/**
 * 指读命中结果: HitId is the index of the hot zone containing the point (-1 for none); the
 * parallel arrays list the nearby zones, their neighbour counts and distances.
 */
public class HitResult {
    public int HitId = -1;
    public int[] HitIdseq;
    public int[] HitInnb;
    public float[] HitNbdist;
}
