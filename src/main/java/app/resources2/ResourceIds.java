/*
 * Holds shared numeric tables: int fields with small non-negative values from 0 to 64, and int
 * arrays whose elements are large positive values, all public, static and final, so other code
 * reads them directly. No initializer refers to another field and nothing in the class computes or
 * reads a value, so declaration order carries no dependency and fields can be regrouped without
 * changing any value. The int fields are compile-time constants that callers copy into their own
 * compiled code. The arrays are built once when the class is initialized and then shared by every
 * reader.
 */
package app.resources2;

/**
 * Final, so no subclass can extend this table; every member is static, so code reads the fields
 * through the class name and no instance state is involved.
 */
public final class ResourceIds {
    /**
     * Twenty-nine values, so valid indices run 0 to 28 and a[29] throws
     * ArrayIndexOutOfBoundsException. Like every non-empty array here, its values are strictly
     * ascending with no repeats, which lets java.util.Arrays.binarySearch locate a value; a value
     * inserted out of order would make that search unreliable and would shift the index of every
     * later element. The reference is final but the elements are not, and all readers share this
     * one instance, so writing an element changes it for every reader.
     */
    public static final int[] a = new int[] { 2130968646, 2130968653, 2130968654, 2130968858,
        2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968901, 2130968922,
        2130968923, 2130968954, 2130969063, 2130969070, 2130969076, 2130969077, 2130969081,
        2130969100, 2130969121, 2130969248, 2130969349, 2130969427, 2130969435, 2130969436,
        2130969542, 2130969546, 2130969673, 2130969686 };
    /**
     * The int fields such as this one are constant variables: javac copies the value 3 into every
     * class that reads A0, so after a value changes here, each class that uses it must be
     * recompiled or it keeps the old number. Reading such a field also does not trigger
     * initialization of this class, unlike reading any of the arrays.
     */
    public static final int A0 = 3;
    public static final int A1 = 1;
    /**
     * A5 through P5, in letter order, hold the consecutive values 10 to 25, but Q5 is an array
     * rather than a number and the sequence restarts at R5 = 0, so a value cannot be derived from
     * a name's letter.
     */
    public static final int A5 = 10;
    /**
     * The run from A6 = 19 to Z6 = 44 continues as a7 = 45 through j7 = 54 and then jumps to k7 =
     * 57, so even within such a run neighbouring names need not differ by one.
     */
    public static final int A6 = 19;
    public static final int B0 = 4;
    /**
     * Many names share a value: B3, C1, C4, E, R3, c0 and many others are all 0, so a value alone
     * does not tell which constant produced it, and == between two of them can be true by
     * coincidence.
     */
    public static final int B3 = 0;
    public static final int B5 = 11;
    public static final int B6 = 20;
    /**
     * A single value, 16842931, at index 0; the same value also opens O1, I2 and v4.
     */
    public static final int[] b = new int[] { 16842931 };
    /**
     * Single element 16843071; that value also appears inside v0, x7, g6, J1, K1 and M1, because
     * the arrays are independent and may hold the same values.
     */
    public static final int[] c = new int[] { 16843071 };
    public static final int C0 = 5;
    public static final int C1 = 0;
    public static final int C3 = 1;
    public static final int C4 = 0;
    public static final int C5 = 12;
    public static final int C6 = 21;
    /**
     * Empty array: d.length is 0, so a loop over it runs zero times and d[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] d = new int[] {  };
    /**
     * Six values; the first two, 2130968646 and 2130968653, are also the first two of a, yet the
     * arrays are separate objects, so a == e is false and a change to one leaves the other alone.
     */
    public static final int[] e = new int[] { 2130968646, 2130968653, 2130968795,
        2130969063, 2130969546, 2130969686 };
    public static final int D0 = 6;
    public static final int D1 = 1;
    public static final int D3 = 2;
    public static final int D5 = 13;
    public static final int D6 = 22;
    public static final int[] f = new int[] { 2130968978, 2130969106 };
    /**
     * E is a plain int equal to 0, distinct from the array e and from E0 = 7: Java names are
     * case-sensitive, so these are unrelated fields, and two of them have different types.
     */
    public static final int E = 0;
    public static final int E0 = 7;
    public static final int E1 = 2;
    public static final int E3 = 3;
    public static final int E5 = 14;
    public static final int E6 = 23;
    /**
     * Eight values: one near 16.8 million, 16842994, at index 0, then seven from 2130968707
     * upward; because of the ascending order, in every array that mixes the two sizes the smaller
     * values come first.
     */
    public static final int[] g = new int[] { 16842994, 2130968707, 2130968708,
        2130969236, 2130969237, 2130969344, 2130969492, 2130969494 };
    public static final int F = 1;
    public static final int F0 = 8;
    public static final int F3 = 4;
    public static final int F5 = 15;
    public static final int F6 = 24;
    /**
     * Same six values in the same order as j5, but still two objects: h == j5 is false while
     * java.util.Arrays.equals(h, j5) is true, and changing an element of one does not change the
     * other.
     */
    public static final int[] h = new int[] { 16843036, 16843156, 16843157,
        16843158, 16843532, 16843533 };
    public static final int G = 2;
    public static final int G0 = 9;
    public static final int G3 = 5;
    public static final int G5 = 16;
    public static final int G6 = 25;
    /**
     * Two values; the last one, 16843161, is also the whole of k5 and the first element of j.
     */
    public static final int[] i = new int[] { 16842960, 16843161 };
    public static final int H = 3;
    public static final int H0 = 10;
    public static final int H3 = 6;
    public static final int H5 = 17;
    public static final int H6 = 26;
    /**
     * Four values starting with 16843161; the next three, 16843849 to 16843851, are consecutive,
     * so j[i] equals 16843848 + i only for i from 1 to 3.
     */
    public static final int[] j = new int[] { 16843161, 16843849, 16843850, 16843851 };
    public static final int I = 4;
    public static final int I0 = 11;
    public static final int I3 = 7;
    public static final int I4 = 0;
    public static final int I5 = 18;
    public static final int I6 = 27;
    /**
     * Eight values: three near 16.8 million and then five from 2130968954 up, so k[2] is 16844096
     * and k[3] is 2130968954.
     */
    public static final int[] k = new int[] { 16842964, 16843919, 16844096,
        2130968954, 2130968979, 2130969226, 2130969227, 2130969532 };
    public static final int J = 5;
    public static final int J0 = 12;
    public static final int J3 = 8;
    public static final int J5 = 19;
    public static final int J6 = 28;
    public static final int K = 6;
    public static final int K0 = 13;
    public static final int K3 = 9;
    public static final int K5 = 20;
    public static final int K6 = 29;
    public static final int L = 7;
    public static final int L0 = 14;
    public static final int L4 = 0;
    public static final int L5 = 21;
    public static final int L6 = 30;
    public static final int M = 8;
    public static final int M0 = 15;
    public static final int M2 = 0;
    public static final int M4 = 1;
    public static final int M5 = 22;
    public static final int M6 = 31;
    public static final int N = 9;
    public static final int N0 = 16;
    public static final int N2 = 1;
    public static final int N3 = 0;
    public static final int N4 = 2;
    public static final int N5 = 23;
    public static final int N6 = 32;
    public static final int O = 10;
    public static final int O0 = 17;
    public static final int O2 = 2;
    public static final int O3 = 1;
    public static final int O4 = 3;
    public static final int O5 = 24;
    public static final int O6 = 33;
    public static final int P = 11;
    public static final int P0 = 18;
    public static final int P2 = 3;
    public static final int P4 = 4;
    public static final int P5 = 25;
    public static final int P6 = 34;
    public static final int Q0 = 19;
    public static final int Q4 = 5;
    public static final int Q6 = 35;
    /**
     * Four values that skip 2130969528, so t[2] is 2130969529 rather than t[0] + 2; elements are
     * listed one by one, not computed from an index.
     */
    public static final int[] t = new int[] { 2130969526, 2130969527, 2130969529,
        2130969530 };
    public static final int R = 1;
    public static final int R0 = 20;
    public static final int R3 = 0;
    public static final int R4 = 6;
    /**
     * R5 to Z5 hold 0 to 8 while a5 to g5 hold 1 to 7, so an uppercase and a lowercase name can
     * share a value; S5 and a5, for example, are both 1.
     */
    public static final int R5 = 0;
    public static final int R6 = 36;
    /**
     * Three consecutive values, so u[i] equals 2130969222 + i for i from 0 to 2.
     */
    public static final int[] u = new int[] { 2130969222, 2130969223, 2130969224 };
    public static final int S = 2;
    public static final int S0 = 21;
    public static final int S2 = 0;
    public static final int S3 = 1;
    public static final int S4 = 7;
    public static final int S5 = 1;
    public static final int S6 = 37;
    public static final int[] y = new int[] { 16843033, 2130969516, 2130969671,
        2130969672 };
    public static final int T = 3;
    public static final int T0 = 22;
    public static final int T4 = 8;
    public static final int T5 = 2;
    public static final int T6 = 38;
    public static final int[] z = new int[] { 16843074, 2130969667, 2130969668,
        2130969669 };
    public static final int U = 4;
    public static final int U0 = 23;
    public static final int U1 = 0;
    public static final int U2 = 0;
    public static final int U3 = 0;
    public static final int U4 = 9;
    public static final int U5 = 3;
    public static final int U6 = 39;
    /**
     * Seven values; 16842804 at index 0 is also the first element of B, w0, a4, s7 and x7.
     */
    public static final int[] A = new int[] { 16842804, 16843117, 16843118,
        16843119, 16843120, 16843666, 16843667 };
    public static final int V = 5;
    public static final int V0 = 24;
    public static final int V1 = 1;
    public static final int V2 = 1;
    public static final int V3 = 1;
    public static final int V5 = 4;
    public static final int V6 = 40;
    /**
     * Twenty-two values, indices 0 to 21. Indices 1 to 5 hold 2130968640 to 2130968644, then index
     * 6 jumps to 2130968935, so no single offset maps an index to its value.
     */
    public static final int[] B = new int[] { 16842804, 2130968640, 2130968641,
        2130968642, 2130968643, 2130968644, 2130968935, 2130968936, 2130968937, 2130968938,
        2130968940, 2130968941, 2130968942, 2130968943, 2130968958, 2130969010, 2130969041,
        2130969050, 2130969147, 2130969229, 2130969588, 2130969643 };
    public static final int W = 6;
    public static final int W0 = 25;
    public static final int W2 = 2;
    public static final int W5 = 5;
    public static final int W6 = 41;
    /**
     * Two values near 16.8 million, 16842839 and 16842926, come before the larger ones, and the
     * array ends with ten consecutive values, 2130969748 to 2130969757. Keep the ascending order
     * when editing it: a value inserted in the middle shifts the index of every element after it.
     */
    public static final int[] C = new int[] { 16842839, 16842926, 2130968579,
        2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
        2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594,
        2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
        2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968611, 2130968616, 2130968618, 2130968619, 2130968620,
        2130968621, 2130968639, 2130968682, 2130968700, 2130968701, 2130968702, 2130968703,
        2130968704, 2130968710, 2130968711, 2130968743, 2130968752, 2130968808, 2130968809,
        2130968810, 2130968812, 2130968813, 2130968814, 2130968815, 2130968832, 2130968834,
        2130968845, 2130968873, 2130968919, 2130968920, 2130968921, 2130968925, 2130968930,
        2130968947, 2130968948, 2130968951, 2130968952, 2130968953, 2130969076, 2130969094,
        2130969232, 2130969233, 2130969234, 2130969235, 2130969238, 2130969239, 2130969240,
        2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969399,
        2130969400, 2130969401, 2130969426, 2130969428, 2130969443, 2130969445, 2130969446,
        2130969447, 2130969470, 2130969473, 2130969474, 2130969475, 2130969504, 2130969505,
        2130969553, 2130969611, 2130969613, 2130969614, 2130969615, 2130969617, 2130969618,
        2130969619, 2130969620, 2130969631, 2130969632, 2130969688, 2130969689, 2130969691,
        2130969692, 2130969734, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
        2130969753, 2130969754, 2130969755, 2130969756, 2130969757 };
    public static final int X = 7;
    public static final int X0 = 26;
    public static final int X1 = 0;
    public static final int X2 = 3;
    public static final int X3 = 0;
    public static final int X5 = 6;
    public static final int X6 = 42;
    /**
     * Twelve values; indices 2 to 5 hold 2130968658, 2130968660, 2130968661 and 2130968662,
     * skipping 2130968659.
     */
    public static final int[] D = new int[] { 2130968647, 2130968657, 2130968658,
        2130968660, 2130968661, 2130968662, 2130969078, 2130969079, 2130969293, 2130969356,
        2130969732, 2130969733 };
    public static final int Y = 8;
    public static final int Y0 = 27;
    public static final int Y1 = 1;
    public static final int Y2 = 4;
    public static final int Y3 = 1;
    public static final int Y5 = 7;
    public static final int Y6 = 43;
    public static final int Z0 = 28;
    public static final int Z1 = 2;
    public static final int Z2 = 5;
    public static final int Z3 = 2;
    public static final int Z4 = 0;
    public static final int Z5 = 8;
    public static final int Z6 = 44;
    public static final int a1 = 29;
    public static final int a2 = 3;
    public static final int a3 = 6;
    public static final int a5 = 1;
    public static final int a6 = 9;
    public static final int a7 = 45;
    public static final int b1 = 30;
    public static final int b2 = 4;
    public static final int b3 = 7;
    public static final int b4 = 0;
    public static final int b5 = 2;
    public static final int b6 = 10;
    public static final int b7 = 46;
    /**
     * Nine values, one near 16.8 million at index 0 and eight larger ones. The field Q is this
     * array, while Q0 is the int 19 and Q5 is another array, so the suffix changes the type as
     * well as the value.
     */
    public static final int[] Q = new int[] { 16843065, 2130969068, 2130969101, 2130969305,
        2130969485, 2130969487, 2130969700, 2130969703, 2130969705 };
    /**
     * c0 to t0 count up from 0 to 17 by letter and overlap the uppercase run A0 = 3 to Z0 = 28, so
     * f0 and A0, for example, are both 3.
     */
    public static final int c0 = 0;
    public static final int c1 = 31;
    public static final int c2 = 5;
    public static final int c3 = 8;
    public static final int c4 = 1;
    public static final int c5 = 3;
    public static final int c6 = 12;
    public static final int c7 = 47;
    /**
     * Twelve values; the last three, 2130969392, 2130969394 and 2130969395 at indices 9 to 11,
     * also sit at indices 13 to 15 of b0, so equal values may occupy different indices in
     * different arrays.
     */
    public static final int[] Z = new int[] { 2130968655, 2130968954, 2130968996, 2130968997,
        2130968998, 2130968999, 2130969000, 2130969071, 2130969348, 2130969392, 2130969394,
        2130969395 };
    public static final int d0 = 1;
    public static final int d1 = 32;
    public static final int d2 = 6;
    public static final int d3 = 9;
    public static final int d4 = 2;
    public static final int d5 = 4;
    public static final int d6 = 14;
    public static final int d7 = 48;
    public static final int[] a0 = new int[] { 16843072, 2130969115 };
    public static final int e0 = 2;
    public static final int e1 = 33;
    public static final int e2 = 7;
    public static final int e3 = 10;
    public static final int e5 = 5;
    public static final int e7 = 49;
    public static final int f0 = 3;
    public static final int f1 = 34;
    public static final int f2 = 8;
    public static final int f3 = 11;
    public static final int f5 = 6;
    public static final int f6 = 0;
    public static final int f7 = 50;
    public static final int g0 = 4;
    public static final int g1 = 35;
    public static final int g2 = 9;
    public static final int g3 = 12;
    public static final int g4 = 0;
    public static final int g5 = 7;
    public static final int g7 = 51;
    /**
     * Nineteen values; indices 13 to 16 hold exactly the four values of A2 (2130969392,
     * 2130969394, 2130969395, 2130969398), but b0 is its own array and does not refer to A2.
     */
    public static final int[] b0 = new int[] { 16843039, 16843040, 16843840, 2130968655,
        2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968675, 2130968676,
        2130968677, 2130969056, 2130969392, 2130969394, 2130969395, 2130969398, 2130969479,
        2130969482 };
    public static final int h0 = 5;
    public static final int h1 = 36;
    public static final int h2 = 10;
    public static final int h3 = 13;
    public static final int h4 = 1;
    public static final int h6 = 0;
    public static final int h7 = 52;
    public static final int i0 = 6;
    public static final int i1 = 37;
    public static final int i2 = 11;
    public static final int i3 = 14;
    public static final int i4 = 2;
    public static final int i6 = 1;
    public static final int i7 = 53;
    public static final int[] u0 = new int[] { 2130968622 };
    public static final int j0 = 7;
    /**
     * j1 is 39 while i1 is 37, so 38 is skipped in this run; from a1 = 29 up to i1 the letter-1
     * names are otherwise one apart.
     */
    public static final int j1 = 39;
    public static final int j2 = 12;
    public static final int j3 = 15;
    public static final int j6 = 2;
    public static final int j7 = 54;
    /**
     * Thirteen values. v0[8] and V4[0] are both 2130968864, but v0 skips 2130968866 and 2130968869
     * where V4 lists all seven values up to 2130968870, so v0[10] is 2130968867 while V4[2] is
     * 2130968866.
     */
    public static final int[] v0 = new int[] { 16843071, 16843072, 2130968721, 2130968722,
        2130968723, 2130968725, 2130968726, 2130968727, 2130968864, 2130968865, 2130968867,
        2130968868, 2130968870 };
    public static final int k0 = 8;
    public static final int k1 = 40;
    /**
     * k2 jumps from j2 = 12 to 15, and l2 is 16; as elsewhere, neighbouring names are not
     * guaranteed to be one apart.
     */
    public static final int k2 = 15;
    public static final int k3 = 16;
    public static final int k6 = 3;
    public static final int k7 = 57;
    /**
     * l is the int 0, distinct from l0 = 9, l1 = 41 and the other names beginning with l.
     */
    public static final int l = 0;
    public static final int l0 = 9;
    public static final int l1 = 41;
    public static final int l2 = 16;
    public static final int l3 = 19;
    public static final int l6 = 4;
    public static final int l7 = 58;
    public static final int m = 1;
    public static final int m0 = 10;
    public static final int m3 = 20;
    public static final int m6 = 5;
    public static final int m7 = 59;
    public static final int n = 2;
    public static final int n0 = 11;
    public static final int n1 = 0;
    public static final int n2 = 0;
    public static final int n6 = 6;
    public static final int n7 = 60;
    public static final int o = 3;
    public static final int o0 = 12;
    public static final int o1 = 1;
    public static final int o3 = 0;
    public static final int o6 = 7;
    public static final int o7 = 61;
    public static final int p = 4;
    public static final int p0 = 13;
    public static final int p1 = 2;
    public static final int p2 = 0;
    public static final int p3 = 1;
    public static final int p6 = 8;
    public static final int p7 = 62;
    /**
     * Seven values near 16.8 million fill indices 0 to 6, and the larger values begin at index 7
     * with 2130968746.
     */
    public static final int[] w0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039,
        16843087, 16843237, 2130968746, 2130968747, 2130968750, 2130968751, 2130968753,
        2130968754, 2130968755, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761,
        2130968762, 2130968763, 2130968768, 2130968769, 2130968770, 2130968772, 2130968788,
        2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968968,
        2130969069, 2130969082, 2130969086, 2130969458, 2130969479, 2130969482, 2130969489,
        2130969633, 2130969648 };
    public static final int q = 5;
    public static final int q0 = 14;
    public static final int q1 = 3;
    public static final int q2 = 1;
    public static final int q3 = 2;
    public static final int q5 = 0;
    public static final int q6 = 9;
    public static final int q7 = 63;
    /**
     * Seven values, of which 2130969476 and 2130969496 are also two of the three values in n3.
     */
    public static final int[] m1 = new int[] { 2130968745, 2130968764, 2130968765, 2130968766,
        2130969476, 2130969495, 2130969496 };
    public static final int r = 6;
    public static final int r0 = 15;
    public static final int r1 = 4;
    public static final int r5 = 1;
    public static final int r6 = 10;
    public static final int r7 = 64;
    public static final int s = 7;
    public static final int s0 = 16;
    public static final int s1 = 5;
    public static final int s3 = 1;
    public static final int s5 = 2;
    public static final int s6 = 11;
    /**
     * Three values; index 1 is 2130969104, not 2130969103, because the list skips a value.
     */
    public static final int[] u1 = new int[] { 2130969102, 2130969104, 2130969105 };
    public static final int t0 = 17;
    public static final int t1 = 6;
    public static final int t3 = 2;
    public static final int t5 = 3;
    public static final int t6 = 12;
    public static final int t7 = 0;
    public static final int[] y1 = new int[] { 2130968784, 2130968787 };
    public static final int u2 = 0;
    public static final int u3 = 3;
    public static final int u5 = 4;
    public static final int u6 = 13;
    public static final int u7 = 1;
    /**
     * Three values; the middle one, 2130969281, is also the only value of B4.
     */
    public static final int[] B1 = new int[] { 2130968785, 2130969281, 2130969477 };
    public static final int v = 0;
    public static final int v1 = 0;
    public static final int v2 = 1;
    public static final int v3 = 4;
    public static final int v5 = 5;
    public static final int v6 = 14;
    public static final int v7 = 2;
    /**
     * Twenty-three values, indices 0 to 22; indices 4 to 11 are the consecutive run 2130968981 to
     * 2130968988, so F1[4 + k] equals 2130968981 + k for k from 0 to 7.
     */
    public static final int[] F1 = new int[] { 2130968799, 2130968800, 2130968801,
        2130968871, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986,
        2130968987, 2130968988, 2130968995, 2130969052, 2130969296, 2130969465, 2130969467,
        2130969533, 2130969673, 2130969675, 2130969676, 2130969683, 2130969687 };
    public static final int w = 1;
    public static final int w1 = 1;
    public static final int w2 = 2;
    public static final int w3 = 6;
    public static final int w5 = 6;
    public static final int w6 = 15;
    public static final int[] G1 = new int[] { 2130969160, 2130969161 };
    public static final int x = 2;
    public static final int x0 = 0;
    public static final int x1 = 2;
    public static final int x3 = 7;
    public static final int x5 = 7;
    public static final int x6 = 16;
    /**
     * Five values: three near 16.8 million, up to 16844359, and then two larger ones, so H1[3] is
     * 2130968623.
     */
    public static final int[] H1 = new int[] { 16843173, 16843551, 16844359, 2130968623, 2130969143 };
    public static final int y0 = 1;
    public static final int y3 = 8;
    public static final int y5 = 8;
    public static final int y6 = 17;
    /**
     * Four values; the last two, 2130968712 and 2130968713, are adjacent, and 2130968712 also
     * begins M3 and Q3.
     */
    public static final int[] I1 = new int[] { 16843015, 2130968705, 2130968712, 2130968713 };
    public static final int z0 = 2;
    public static final int z1 = 0;
    public static final int z3 = 9;
    public static final int z5 = 9;
    public static final int z6 = 18;
    /**
     * Long array whose larger values run from 2130969162 to 2130969207 without gaps and then
     * resume at 2130969209. K1 and M1 repeat much of this content with small differences, but each
     * is a separate array, so editing one leaves the others untouched.
     */
    public static final int[] J1 = new int[] { 16842948, 16842960, 16842972,
        16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
        16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968628, 2130968629, 2130968664, 2130968665, 2130968666, 2130968739,
        2130968853, 2130968854, 2130968934, 2130969021, 2130969022, 2130969023,
        2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029,
        2130969030, 2130969031, 2130969032, 2130969033, 2130969035, 2130969036,
        2130969037, 2130969038, 2130969039, 2130969059, 2130969162, 2130969163,
        2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
        2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
        2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
        2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
        2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
        2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
        2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
        2130969206, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212,
        2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969220,
        2130969225, 2130969338, 2130969339, 2130969407, 2130969414, 2130969420,
        2130969437, 2130969438, 2130969439, 2130969708, 2130969710, 2130969712,
        2130969739 };
    /**
     * Shares most of J1's values but is not identical: it contains 2130969221, which J1 lacks, and
     * its last value is 2130969225, whereas J1 continues to 2130969739.
     */
    public static final int[] K1 = new int[] { 16842948, 16842965, 16842966,
        16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999,
        16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
        16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092,
        2130968664, 2130968665, 2130968666, 2130968739, 2130968776, 2130968777,
        2130968778, 2130968779, 2130968780, 2130968850, 2130968853, 2130968854,
        2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026,
        2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032,
        2130969033, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
        2130969059, 2130969154, 2130969162, 2130969163, 2130969164, 2130969165,
        2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
        2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
        2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
        2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
        2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
        2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
        2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
        2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
        2130969215, 2130969216, 2130969217, 2130969220, 2130969221, 2130969225 };
    public static final int[] L1 = new int[] { 2130968856, 2130969419 };
    /**
     * Close to J1 but not equal: its run of larger values skips 2130969180 and 2130969203, so
     * after each gap every element sits one index earlier than it would in a list without gaps.
     */
    public static final int[] M1 = new int[] { 16842948, 16842960, 16842972,
        16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
        16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843701, 16843702, 16843770, 16843840, 2130968628, 2130968629, 2130968664,
        2130968665, 2130968666, 2130968739, 2130968849, 2130968853, 2130968854,
        2130968917, 2130968934, 2130969021, 2130969022, 2130969023, 2130969024,
        2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030,
        2130969031, 2130969032, 2130969033, 2130969035, 2130969036, 2130969037,
        2130969038, 2130969039, 2130969059, 2130969162, 2130969163, 2130969164,
        2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
        2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
        2130969177, 2130969178, 2130969179, 2130969181, 2130969182, 2130969183,
        2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
        2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
        2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
        2130969202, 2130969204, 2130969205, 2130969206, 2130969207, 2130969209,
        2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
        2130969216, 2130969217, 2130969220, 2130969225, 2130969338, 2130969339,
        2130969407, 2130969414, 2130969420, 2130969439, 2130969710, 2130969712 };
    public static final int[] N1 = new int[] { 2130969142, 2130969531 };
    /**
     * Seven values; after 2130969159 the list jumps to 2130969208, then 2130969218 and 2130969219.
     */
    public static final int[] O1 = new int[] { 16842931, 2130969157, 2130969158,
        2130969159, 2130969208, 2130969218, 2130969219 };
    /**
     * Eleven values: indices 1 to 6 run 2130968895 to 2130968900, index 7 skips to 2130968902, and
     * the last, at index 10, is 2130969302.
     */
    public static final int[] P1 = new int[] { 2130968637, 2130968895, 2130968896,
        2130968897, 2130968898, 2130968899, 2130968900, 2130968902, 2130968903,
        2130968904, 2130969302 };
    public static final int[] Q1 = new int[] { 2130968635, 2130968636, 2130968663,
        2130968807, 2130968939, 2130969055, 2130969503, 2130969655 };
    /**
     * A single value, 2130968954, which also appears in a, k, Z, S1, W1, T2, t4, v4 and Y4.
     */
    public static final int[] R1 = new int[] { 2130968954 };
    public static final int[] S1 = new int[] { 2130968798, 2130968954, 2130968989,
        2130969069, 2130969489, 2130969493 };
    /**
     * Two adjacent values, 2130968667 and 2130968668; m2 holds only the first, so m2[0] equals
     * T1[0] while m2 has no index 1.
     */
    public static final int[] T1 = new int[] { 2130968667, 2130968668 };
    /**
     * Seventeen values, indices 0 to 16, with a single value near 16.8 million, 16842766, at index
     * 0.
     */
    public static final int[] W1 = new int[] { 16842766, 2130968655, 2130968656,
        2130968681, 2130968954, 2130968968, 2130969001, 2130969002, 2130969069,
        2130969080, 2130969295, 2130969433, 2130969458, 2130969479, 2130969482,
        2130969489, 2130969728 };
    public static final int[] m2 = new int[] { 2130968667 };
    public static final int[] o2 = new int[] { 2130969132, 2130969230 };
    /**
     * Seven consecutive values, so r2[i] equals 2130969042 + i for i from 0 to 6, and r2[6] is
     * 2130969048.
     */
    public static final int[] r2 = new int[] { 2130969042, 2130969043, 2130969044, 2130969045,
        2130969046, 2130969047, 2130969048 };
    /**
     * Ten values: five near 16.8 million, then 2130969040 at index 5, followed by 2130969049
     * rather than 2130969041 at index 6.
     */
    public static final int[] s2 = new int[] { 16844082, 16844083, 16844095,
        16844143, 16844144, 2130969040, 2130969049, 2130969050, 2130969051,
        2130969717 };
    public static final int[] t2 = new int[] { 16843017, 16843264, 2130969053 };
    public static final int[] x2 = new int[] { 16843165, 16843166, 16843169,
        16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049,
        16844050, 16844051 };
    public static final int[] y2 = new int[] { 16843173, 16844052 };
    public static final int[] z2 = new int[] { 2130968625, 2130968678,
        2130968699, 2130968872, 2130968892, 2130969095, 2130969096, 2130969097,
        2130969098, 2130969390, 2130969460, 2130969461, 2130969462, 2130969741 };
    public static final int[] A2 = new int[] { 2130969392, 2130969394,
        2130969395, 2130969398 };
    /**
     * Nineteen values that begin with ten consecutive ones, so B2[i] equals 16843551 + i for i
     * from 0 to 9, and B2[10] is 16843770.
     */
    public static final int[] B2 = new int[] { 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130968894, 2130969054, 2130969338, 2130969340,
        2130969708, 2130969710, 2130969712 };
    /**
     * C2 and E2 both hold 21 values and agree on indices 0 to 15, then differ: C2[16] is
     * 2130969743 where E2[16] is 2130969742, and C2[20] is 2130969747 where E2[20] is 2130969746,
     * so an index read from one array does not give the same value in the other.
     */
    public static final int[] C2 = new int[] { 16843551, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840,
        2130968894, 2130969054, 2130969338, 2130969340, 2130969710, 2130969712,
        2130969743, 2130969744, 2130969745, 2130969746, 2130969747 };
    /**
     * Twelve values; 2130969407 sits at index 5, and indices 6 to 9 run 2130969409 to 2130969412,
     * skipping 2130969408.
     */
    public static final int[] D2 = new int[] { 2130968894, 2130968934,
        2130969054, 2130969140, 2130969340, 2130969407, 2130969409, 2130969410,
        2130969411, 2130969412, 2130969497, 2130969710 };
    public static final int[] E2 = new int[] { 16843551, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840,
        2130968894, 2130969054, 2130969338, 2130969340, 2130969710, 2130969712,
        2130969742, 2130969743, 2130969744, 2130969745, 2130969746 };
    /**
     * Thirteen values in three short runs after index 0: 2130969340 to 2130969342 at indices 1 to
     * 3, 2130969714 to 2130969716 at 7 to 9, and 2130969736 to 2130969738 at 10 to 12.
     */
    public static final int[] F2 = new int[] { 2130969054, 2130969340, 2130969341,
        2130969342, 2130969358, 2130969360, 2130969361, 2130969714, 2130969715,
        2130969716, 2130969736, 2130969737, 2130969738 };
    /**
     * Like J1 it lists values from 2130969162 upward, but this run skips 2130969196, which J1
     * includes, and it ends with 2130969294, 2130969298, 2130969304 and 2130969308, which J1 does
     * not hold.
     */
    public static final int[] G2 = new int[] { 16842948, 16842996, 16842997,
        16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968664,
        2130968665, 2130968666, 2130968739, 2130968853, 2130968854, 2130969059,
        2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
        2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
        2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
        2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
        2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
        2130969192, 2130969193, 2130969194, 2130969195, 2130969197, 2130969198,
        2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
        2130969205, 2130969206, 2130969207, 2130969209, 2130969210, 2130969211,
        2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
        2130969220, 2130969225, 2130969294, 2130969298, 2130969304, 2130969308 };
    /**
     * Nine values: five near 16.8 million at indices 0 to 4, then four larger ones beginning with
     * 2130968923.
     */
    public static final int[] H2 = new int[] { 16842927, 16842948, 16843046,
        16843047, 16843048, 2130968923, 2130968928, 2130969299, 2130969488 };
    public static final int[] I2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] J2 = new int[] { 2130969099, 2130969103 };
    public static final int[] K2 = new int[] { 16843436, 16843437 };
    public static final int[] L2 = new int[] { 2130968648, 2130968649, 2130968650, 2130968651 };
    public static final int[] Q2 = new int[] { 2130969253, 2130969254, 2130969255,
        2130969256, 2130969257, 2130969258 };
    public static final int[] R2 = new int[] { 16843296 };
    /**
     * Twenty-one values; indices 1 to 4 hold the consecutive 16843191 to 16843194, the same four
     * values that open A3, where they sit at indices 0 to 3 instead.
     */
    public static final int[] T2 = new int[] { 16842964, 16843191, 16843192,
        16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968880, 2130968954,
        2130969081, 2130969083, 2130969084, 2130969085, 2130969087, 2130969088,
        2130969458, 2130969479, 2130969482, 2130969534, 2130969535 };
    public static final int[] n3 = new int[] { 2130968744, 2130969476, 2130969496 };
    /**
     * Ten values; the last, r3[9] = 2130969760, is the largest value in any array here, and it
     * still fits in an int because it is 16513887 below Integer.MAX_VALUE, 2147483647. A literal
     * above that limit would not compile as an int.
     */
    public static final int[] r3 = new int[] { 16843277, 2130968907, 2130968908,
        2130968909, 2130968910, 2130969354, 2130969444, 2130969758, 2130969759,
        2130969760 };
    public static final int[] A3 = new int[] { 16843191, 16843192, 16843193,
        16843194, 2130969113, 2130969125, 2130969126, 2130969133, 2130969134,
        2130969138 };
    public static final int[] L3 = new int[] { 16843237, 2130968724, 2130968746,
        2130968748, 2130968749, 2130968750, 2130969458, 2130969479, 2130969482,
        2130969528, 2130969534, 2130969535 };
    /**
     * M3 and Q3 hold the same two values, 2130968712 and 2130969729, and n5 holds only the second;
     * as separate objects M3 == Q3 is false, so java.util.Arrays.equals is the way to compare
     * their contents.
     */
    public static final int[] M3 = new int[] { 2130968712, 2130969729 };
    public static final int[] P3 = new int[] { 2130968924, 2130968926, 2130968927,
        2130968929 };
    public static final int[] Q3 = new int[] { 2130968712, 2130969729 };
    public static final int[] T3 = new int[] { 2130969479, 2130969482 };
    /**
     * W3 and a4 differ only at index 0, 16843958 here and 16842804 in a4; both continue with
     * 16844159 and 2130969229.
     */
    public static final int[] W3 = new int[] { 16843958, 16844159, 2130969229 };
    public static final int[] a4 = new int[] { 16842804, 16844159, 2130969229 };
    public static final int[] e4 = new int[] { 2130968786, 2130969141 };
    public static final int[] f4 = new int[] { 2130969348, 2130969543, 2130969674 };
    public static final int[] j4 = new int[] { 16842766, 16842960, 16843156,
        16843230, 16843231, 16843232 };
    /**
     * Twenty-three values: thirteen near 16.8 million at indices 0 to 12, then ten larger ones
     * from index 13, starting at 2130968592.
     */
    public static final int[] k4 = new int[] { 16842754, 16842766, 16842960,
        16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235,
        16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614,
        2130968624, 2130968857, 2130969087, 2130969088, 2130969357, 2130969486,
        2130969694 };
    public static final int[] l4 = new int[] { 16842926, 16843052, 16843053,
        16843054, 16843055, 16843056, 16843057, 2130969432, 2130969536 };
    /**
     * Six consecutive values, so m4[i] equals 2130969309 + i for i from 0 to 5.
     */
    public static final int[] m4 = new int[] { 2130969309, 2130969310, 2130969311,
        2130969312, 2130969313, 2130969314 };
    public static final int[] n4 = new int[] { 2130968628, 2130968629, 2130968934,
        2130969337, 2130969339, 2130969407, 2130969437, 2130969438, 2130969439,
        2130969710 };
    public static final int[] o4 = new int[] { 2130969359, 2130969362 };
    public static final int[] p4 = new int[] { 2130968632, 2130968893, 2130969154,
        2130969315, 2130969338, 2130969490 };
    public static final int[] q4 = new int[] { 2130968911, 2130969155 };
    public static final int[] r4 = new int[] { 2130969585, 2130969586, 2130969587 };
    public static final int[] s4 = new int[] { 16843093, 16843097, 16843173,
        2130969252, 2130969479 };
    /**
     * Fourteen values; 2130969138 at index 11 also appears in A3 and v4, and 2130968655 at index 0
     * also appears in Z, b0, W1, T2, C7, x7 and Y4.
     */
    public static final int[] t4 = new int[] { 2130968655, 2130968954, 2130969111,
        2130969112, 2130969117, 2130969118, 2130969122, 2130969123, 2130969124,
        2130969136, 2130969137, 2130969138, 2130969146, 2130969300 };
    public static final int[] u4 = new int[] { 2130969062, 2130969120, 2130969301 };
    /**
     * Four values near 16.8 million at indices 0 to 3, then larger values from 2130968684 at index
     * 4 up to 2130969695 at the last index.
     */
    public static final int[] v4 = new int[] { 16842931, 16842964, 16842973,
        16843039, 2130968684, 2130968926, 2130968927, 2130968945, 2130968954,
        2130969062, 2130969112, 2130969114, 2130969116, 2130969117, 2130969118,
        2130969119, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
        2130969130, 2130969131, 2130969135, 2130969138, 2130969139, 2130969300,
        2130969479, 2130969482, 2130969537, 2130969538, 2130969539, 2130969540,
        2130969695 };
    public static final int[] w4 = new int[] { 2130968783, 2130969583 };
    /**
     * Nineteen values, indices 0 to 18; indices 11 to 15 are the run 2130969511 to 2130969515, and
     * indices 16 to 18 are the run 2130969696 to 2130969698.
     */
    public static final int[] x4 = new int[] { 2130968638, 2130968931, 2130968932,
        2130968933, 2130969228, 2130969290, 2130969297, 2130969343, 2130969352,
        2130969364, 2130969459, 2130969511, 2130969512, 2130969513, 2130969514,
        2130969515, 2130969696, 2130969697, 2130969698 };
    public static final int[] y4 = new int[] { 16843126, 16843465, 2130969389 };
    public static final int[] z4 = new int[] { 2130969525 };
    public static final int[] A4 = new int[] { 16842972, 16843551, 2130969196,
        2130969338, 2130969739 };
    public static final int[] B4 = new int[] { 2130969281 };
    public static final int[] D4 = new int[] { 2130969306, 2130969731 };
    public static final int[] E4 = new int[] { 2130969391, 2130969397 };
    /**
     * Twelve values; three near 16.8 million come first, then 2130969003 to 2130969007 at indices
     * 3 to 7.
     */
    public static final int[] F4 = new int[] { 16842948, 16842987, 16842993,
        2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969156,
        2130969457, 2130969502, 2130969517 };
    public static final int[] G4 = new int[] { 2130969107 };
    public static final int[] H4 = new int[] { 2130968674 };
    /**
     * Seventeen values: four near 16.8 million, including 16843296, which is also the only value
     * of R2, then thirteen larger ones.
     */
    public static final int[] J4 = new int[] { 16842970, 16843039, 16843296,
        16843364, 2130968788, 2130968848, 2130968913, 2130969057, 2130969089,
        2130969153, 2130969440, 2130969441, 2130969468, 2130969469, 2130969541,
        2130969550, 2130969740 };
    /**
     * Ten values in two runs of five: K4[i] equals 2130968875 + i for i from 0 to 4, but from
     * index 5 on it equals 2130968876 + i because 2130968880 is absent, so K4[5] is 2130968881.
     */
    public static final int[] K4 = new int[] { 2130968875, 2130968876, 2130968877,
        2130968878, 2130968879, 2130968881, 2130968882, 2130968883, 2130968884,
        2130968885 };
    public static final int[] V4 = new int[] { 2130968864, 2130968865, 2130968866,
        2130968867, 2130968868, 2130968869, 2130968870, 2130969479, 2130969482,
        2130969534, 2130969535 };
    /**
     * Twenty-two values; five near 16.8 million come first, so the larger values start at index 5
     * with 2130969060.
     */
    public static final int[] W4 = new int[] { 16842766, 16842788, 16843078,
        16843486, 16843487, 2130969060, 2130969061, 2130969144, 2130969145,
        2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969664,
        2130969665, 2130969666, 2130969670, 2130969700, 2130969701, 2130969702,
        2130969704 };
    public static final int[] X4 = new int[] { 2130969499, 2130969500, 2130969501 };
    public static final int[] Y4 = new int[] { 16843039, 2130968613, 2130968630,
        2130968652, 2130968655, 2130968656, 2130968954, 2130969291 };
    /**
     * Five values whose only larger one, 2130969427, comes last at index 4; the same value also
     * appears in a and w7.
     */
    public static final int[] h5 = new int[] { 16842930, 16843126, 16843131,
        16843362, 2130969427 };
    public static final int[] i5 = new int[] { 16842960, 2130968855 };
    public static final int[] j5 = new int[] { 16843036, 16843156, 16843157,
        16843158, 16843532, 16843533 };
    public static final int[] k5 = new int[] { 16843161 };
    public static final int[] l5 = new int[] { 2130968914 };
    /**
     * Fourteen values: three near 16.8 million, then larger ones ending with the adjacent pair
     * 2130969706 and 2130969707.
     */
    public static final int[] m5 = new int[] { 16843044, 16843045, 16843074,
        2130969491, 2130969510, 2130969551, 2130969552, 2130969554, 2130969661,
        2130969662, 2130969663, 2130969699, 2130969706, 2130969707 };
    public static final int[] n5 = new int[] { 2130969729 };
    public static final int[] o5 = new int[] { 16842754, 16842994, 16843087 };
    /**
     * Twenty-six values. For i from 0 to 21, p5[i] equals 2130969555 + i, but 2130969577 and
     * 2130969579 are absent, so p5[22] is 2130969578, p5[23] is 2130969580 and the last index, 25,
     * holds 2130969582.
     */
    public static final int[] p5 = new int[] { 2130969555, 2130969556, 2130969557,
        2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563,
        2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569,
        2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575,
        2130969576, 2130969578, 2130969580, 2130969581, 2130969582 };
    /**
     * Sixteen values: twelve near 16.8 million at indices 0 to 11, then 2130969041, 2130969050,
     * 2130969588 and 2130969643, which also appear near the end of B, where two other values sit
     * between them.
     */
    public static final int[] Q5 = new int[] { 16842901, 16842902, 16842903,
        16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108,
        16843692, 16844165, 2130969041, 2130969050, 2130969588, 2130969643 };
    public static final int[] e6 = new int[] { 2130969638 };
    /**
     * Five values near 16.8 million, then the larger values from 2130968688, whose first eleven
     * are consecutive, so g6[5 + k] equals 2130968688 + k for k from 0 to 10.
     */
    public static final int[] g6 = new int[] { 16842766, 16842906, 16843039,
        16843071, 16843088, 2130968688, 2130968689, 2130968690, 2130968691,
        2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
        2130968698, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890,
        2130968891, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
        2130968965, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974,
        2130968975, 2130968976, 2130968980, 2130969064, 2130969065, 2130969066,
        2130969067, 2130969072, 2130969073, 2130969074, 2130969075, 2130969402,
        2130969403, 2130969404, 2130969405, 2130969406, 2130969416, 2130969417,
        2130969418, 2130969429, 2130969430, 2130969431, 2130969479, 2130969482,
        2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969547,
        2130969548, 2130969549 };
    public static final int[] s7 = new int[] { 16842804, 2130968966, 2130968967 };
    /**
     * Indices 5 to 10 hold 2130968858 to 2130968863, the same six consecutive values that a holds
     * at indices 3 to 8.
     */
    public static final int[] w7 = new int[] { 16842927, 16843072, 2130968706,
        2130968796, 2130968797, 2130968858, 2130968859, 2130968860, 2130968861,
        2130968862, 2130968863, 2130969248, 2130969249, 2130969292, 2130969300,
        2130969346, 2130969347, 2130969427, 2130969542, 2130969544, 2130969545,
        2130969673, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681,
        2130969682, 2130969684, 2130969685 };
    /**
     * Eight values; the only larger one, 2130968655, is at index 7.
     */
    public static final int[] x7 = new int[] { 16842804, 16842904, 16842965,
        16842998, 16843071, 16843072, 16843087, 2130968655 };
    /**
     * Twelve values: y7[i] equals 16843552 + i for i from 0 to 8, followed by 16843770, 16843840
     * and finally 2130969708 at index 11.
     */
    public static final int[] y7 = new int[] { 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130969708 };
    /**
     * Eleven values: one near 16.8 million, then ten larger ones ending with 2130969709 and
     * 2130969711.
     */
    public static final int[] z7 = new int[] { 16842960, 2130968645,
        2130968851, 2130968852, 2130968949, 2130969155, 2130969335, 2130969407,
        2130969518, 2130969709, 2130969711 };
    /**
     * Five values; 2130968855 at index 0 is also the second value of i5, and indices 1 to 4 run
     * 2130969453 to 2130969456.
     */
    public static final int[] A7 = new int[] { 2130968855, 2130969453,
        2130969454, 2130969455, 2130969456 };
    /**
     * Index 0 holds 16842752, the smallest value in any array here.
     */
    public static final int[] B7 = new int[] { 16842752, 16842970,
        2130969393, 2130969396, 2130969653 };
    public static final int[] C7 = new int[] { 16842964, 2130968655, 2130968656 };
    public static final int[] D7 = new int[] { 16842948 };
    /**
     * Three values near 16.8 million: 16842960, then the adjacent pair 16842994 and 16842995;
     * 16842960 also appears in i, j4, k4, i5, z7, J1 and M1.
     */
    public static final int[] E7 = new int[] { 16842960, 16842994, 16842995 };
}
