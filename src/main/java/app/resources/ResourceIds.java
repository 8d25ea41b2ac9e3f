/*
 * Holds tables of integer attribute ids. Each int[] lists the ids to be read together in one read.
 * Each constant named ArrayName_k holds k and gives the position of an id inside the array it
 * follows, so AttrSet11_3 selects AttrSet11[3], which is 2130968958. The class has no behaviour.
 * The one rule tying its members together is that every constant must equal the current position
 * of its id in its own array. The same id often sits in several arrays at different positions, so
 * a constant belongs to its own array only.
 */
package app.resources;

/**
 * Attribute id arrays for reading styled attributes. Each array that has index
 * constants is followed by them; an index constant gives the position of an
 * attribute inside that array.
 */
public final class ResourceIds {

    /**
     * Twenty-nine ids with no index constants, so a caller counts positions by hand. For example,
     * 2130969064 is at index 13 here but at index 3 in AttrSet5. The field is final only as a
     * reference, so its elements are shared by every reader and a write to one element is seen by
     * all of them.
     */
    public static final int[] AlertDialog_Layout = {2130968641, 2130968648, 2130968649, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870,
            2130968871, 2130968909, 2130968926, 2130968927, 2130968958, 2130969064, 2130969071, 2130969077,
            2130969078, 2130969082, 2130969101, 2130969122, 2130969248, 2130969365, 2130969413, 2130969420,
            2130969421, 2130969521, 2130969525, 2130969651, 2130969664};
    /**
     * A one-entry array, so its single value is at index 0.
     */
    public static final int[] ActionBarLayout = {16842931};
    /**
     * One entry; 16843071 also opens AttrSet25 and sits at index 3 of AttrSet123.
     */
    public static final int[] ActionMenuItemView = {16843071};
    /**
     * Empty array, so a read through it asks for no ids, and any index into it, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ActionMenuView = new int[0];
    /**
     * Five of these six ids also appear in AlertDialog_Layout, but at other positions: 2130969525
     * is index 4 here and index 26 there. Positions from one array cannot be reused for the other.
     */
    public static final int[] AttrSet5 = {2130968641, 2130968648, 2130968789, 2130969064, 2130969525, 2130969664};
    /**
     * Two ids with no constants, used by literal positions 0 and 1.
     */
    public static final int[] AttrSet6 = {2130968980, 2130969107};
    /**
     * Eight ids. 16842994 at index 0 also sits at index 1 of ViewStubCompat and of TabItem.
     */
    public static final int[] AlertDialog = {16842994, 2130968702, 2130968703, 2130969236, 2130969237, 2130969361, 2130969475, 2130969477};
    /**
     * Holds the same six ids in the same order as AttrSet114, but the two are separate array
     * objects, so a change to the contents of one does not reach the other.
     */
    public static final int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two ids. 16843161 is at index 1 here but at index 0 in AnimatedStateListDrawableTransition
     * and StateListDrawableItem, which is why positions are looked up per array.
     */
    public static final int[] AnimatedStateListDrawableItem = {16842960, 16843161};
    /**
     * Four ids beginning with 16843161, followed by 16843849 to 16843851.
     */
    public static final int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};

    /**
     * Eight ids, each with a constant from AttrSet11_0 to AttrSet11_7. Worked example: AttrSet11_3
     * is 3, and AttrSet11[3] is 2130968958. Inserting an id before it would move that id to index
     * 4 and leave AttrSet11_3 pointing at its former neighbour, so every later constant must
     * change in step.
     */
    public static final int[] AttrSet11 = {16842964, 16843919, 16844096, 2130968958, 2130968981, 2130969226, 2130969227, 2130969511};
    /**
     * These are compile-time constants, so code compiled against them carries the numbers inlined.
     * After reordering the array, that code must be rebuilt as well as updated.
     */
    public static final int AttrSet11_0 = 0;
    public static final int AttrSet11_1 = 1;
    public static final int AttrSet11_2 = 2;
    public static final int AttrSet11_3 = 3;
    public static final int AttrSet11_4 = 4;
    public static final int AttrSet11_5 = 5;
    public static final int AttrSet11_6 = 6;
    public static final int AttrSet11_7 = 7;

    /**
     * Four ids with no constants, read by literal positions 0 to 3.
     */
    public static final int[] AttrSet12 = {2130969504, 2130969505, 2130969507, 2130969508};

    /**
     * Three ids, with one constant below for each position from 0 to 2.
     */
    public static final int[] AttrSet13 = {2130969222, 2130969223, 2130969224};
    public static final int AttrSet13_0 = 0;
    public static final int AttrSet13_1 = 1;
    public static final int AttrSet13_2 = 2;

    /**
     * Four ids with no constants. The first is far smaller than the other three.
     */
    public static final int[] AppCompatImageView = {16843033, 2130969495, 2130969649, 2130969650};
    /**
     * Four ids with no constants. 16843074 at index 0 also sits at index 2 of AttrSet117.
     */
    public static final int[] AppCompatSeekBar = {16843074, 2130969645, 2130969646, 2130969647};
    /**
     * Seven ids opening with 16842804, the same id that opens AppCompatTextView, AttrSet26,
     * AttrSet79, AttrSet124 and AttrSet126.
     */
    public static final int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Twenty-two ids with no constants. 2130969043, 2130969052, 2130969566 and 2130969621 sit here
     * at indexes 16, 17, 20 and 21, but at indexes 12 to 15 of AttrSet121.
     */
    public static final int[] AppCompatTextView = {16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968939, 2130968940,
            2130968941, 2130968942, 2130968944, 2130968945, 2130968946, 2130968947, 2130968962, 2130969012,
            2130969043, 2130969052, 2130969148, 2130969229, 2130969566, 2130969621};
    /**
     * A long list with no constants, so positions must be counted by hand. For example, 16842926
     * is at index 1 here and opens AttrSet84 at index 0.
     */
    public static final int[] AppCompatTheme = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968634,
            2130968677, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968705, 2130968706,
            2130968738, 2130968747, 2130968802, 2130968803, 2130968804, 2130968806, 2130968807, 2130968808,
            2130968809, 2130968826, 2130968828, 2130968839, 2130968881, 2130968923, 2130968924, 2130968925,
            2130968929, 2130968934, 2130968951, 2130968952, 2130968955, 2130968956, 2130968957, 2130969077,
            2130969095, 2130969232, 2130969233, 2130969234, 2130969235, 2130969238, 2130969239, 2130969240,
            2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969390, 2130969391,
            2130969392, 2130969412, 2130969414, 2130969428, 2130969430, 2130969431, 2130969432, 2130969455,
            2130969456, 2130969457, 2130969458, 2130969487, 2130969488, 2130969532, 2130969589, 2130969591,
            2130969592, 2130969593, 2130969595, 2130969596, 2130969597, 2130969598, 2130969609, 2130969610,
            2130969667, 2130969668, 2130969670, 2130969671, 2130969723, 2130969737, 2130969738, 2130969739,
            2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746};

    /**
     * Twelve ids with a constant for every position. For example, AttrSet19_6 selects 2130969079
     * and AttrSet19_11 selects the last entry, 2130969722.
     */
    public static final int[] AttrSet19 = {2130968642, 2130968652, 2130968653, 2130968655, 2130968656, 2130968657, 2130969079, 2130969080,
            2130969293, 2130969371, 2130969721, 2130969722};
    public static final int AttrSet19_0 = 0;
    public static final int AttrSet19_1 = 1;
    public static final int AttrSet19_2 = 2;
    public static final int AttrSet19_3 = 3;
    public static final int AttrSet19_4 = 4;
    public static final int AttrSet19_5 = 5;
    public static final int AttrSet19_6 = 6;
    public static final int AttrSet19_7 = 7;
    public static final int AttrSet19_8 = 8;
    public static final int AttrSet19_9 = 9;
    public static final int AttrSet19_10 = 10;
    public static final int AttrSet19_11 = 11;

    /**
     * Nine ids with no constants. 2130969679 at index 6 also appears in AttrSet109.
     */
    public static final int[] AttrSet20 = {16843065, 2130969069, 2130969102, 2130969322, 2130969468, 2130969470, 2130969679, 2130969682,
            2130969684};
    /**
     * Twelve ids ending in 2130969383, 2130969385 and 2130969386. The same three sit at indexes 0
     * to 2 of AttrSet55 and at indexes 13 to 15 of AttrSet23.
     */
    public static final int[] AttrSet21 = {2130968650, 2130968958, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969072,
            2130969364, 2130969383, 2130969385, 2130969386};
    public static final int[] AttrSet22 = {16843072, 2130969116};

    /**
     * Nineteen ids at indexes 0 to 18. The constants below cover 0 to 17, so the last entry,
     * 2130969465 at index 18, has no constant of its own.
     */
    public static final int[] AttrSet23 = {16843039, 16843040, 16843840, 2130968650, 2130968664, 2130968665, 2130968666, 2130968667,
            2130968668, 2130968670, 2130968671, 2130968672, 2130969058, 2130969383, 2130969385, 2130969386,
            2130969389, 2130969462, 2130969465};
    /**
     * Worked example: AttrSet23_13 is 13, where 2130969383 sits. AttrSet55 holds that id at index
     * 0, so the two arrays' positions are not interchangeable.
     */
    public static final int AttrSet23_0 = 0;
    public static final int AttrSet23_1 = 1;
    public static final int AttrSet23_2 = 2;
    public static final int AttrSet23_3 = 3;
    public static final int AttrSet23_4 = 4;
    public static final int AttrSet23_5 = 5;
    public static final int AttrSet23_6 = 6;
    public static final int AttrSet23_7 = 7;
    public static final int AttrSet23_8 = 8;
    public static final int AttrSet23_9 = 9;
    public static final int AttrSet23_10 = 10;
    public static final int AttrSet23_11 = 11;
    public static final int AttrSet23_12 = 12;
    public static final int AttrSet23_13 = 13;
    public static final int AttrSet23_14 = 14;
    public static final int AttrSet23_15 = 15;
    public static final int AttrSet23_16 = 16;
    public static final int AttrSet23_17 = 17;

    /**
     * A one-entry array with no constant; its value is at index 0.
     */
    public static final int[] AttrSet24 = {2130968619};
    /**
     * Thirteen ids. Its last five (2130968872, 2130968873, 2130968875, 2130968876, 2130968878)
     * also appear in AttrSet108, which has the full run 2130968872 to 2130968878 at indexes 0 to
     * 6.
     */
    public static final int[] AttrSet25 = {16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720, 2130968721, 2130968722,
            2130968872, 2130968873, 2130968875, 2130968876, 2130968878};

    /**
     * Forty-two ids at indexes 0 to 41. The constants cover 0 to 37 and 39 to 41; index 38 holds
     * 2130969465 and has no constant. Worked example: AttrSet26_41 is 41 and selects 2130969626,
     * and AttrSet26_7 selects 2130968741, the first id after the seven small ones.
     */
    public static final int[] AttrSet26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968741, 2130968742,
            2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968752, 2130968753, 2130968754,
            2130968755, 2130968756, 2130968757, 2130968758, 2130968763, 2130968764, 2130968765, 2130968767,
            2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968972,
            2130969070, 2130969083, 2130969087, 2130969443, 2130969462, 2130969465, 2130969472, 2130969611,
            2130969626};
    public static final int AttrSet26_0 = 0;
    public static final int AttrSet26_1 = 1;
    public static final int AttrSet26_2 = 2;
    public static final int AttrSet26_3 = 3;
    public static final int AttrSet26_4 = 4;
    public static final int AttrSet26_5 = 5;
    public static final int AttrSet26_6 = 6;
    public static final int AttrSet26_7 = 7;
    public static final int AttrSet26_8 = 8;
    public static final int AttrSet26_9 = 9;
    public static final int AttrSet26_10 = 10;
    public static final int AttrSet26_11 = 11;
    public static final int AttrSet26_12 = 12;
    public static final int AttrSet26_13 = 13;
    public static final int AttrSet26_14 = 14;
    public static final int AttrSet26_15 = 15;
    public static final int AttrSet26_16 = 16;
    public static final int AttrSet26_17 = 17;
    public static final int AttrSet26_18 = 18;
    public static final int AttrSet26_19 = 19;
    public static final int AttrSet26_20 = 20;
    public static final int AttrSet26_21 = 21;
    public static final int AttrSet26_22 = 22;
    public static final int AttrSet26_23 = 23;
    public static final int AttrSet26_24 = 24;
    public static final int AttrSet26_25 = 25;
    public static final int AttrSet26_26 = 26;
    public static final int AttrSet26_27 = 27;
    public static final int AttrSet26_28 = 28;
    public static final int AttrSet26_29 = 29;
    public static final int AttrSet26_30 = 30;
    public static final int AttrSet26_31 = 31;
    public static final int AttrSet26_32 = 32;
    public static final int AttrSet26_33 = 33;
    public static final int AttrSet26_34 = 34;
    public static final int AttrSet26_35 = 35;
    public static final int AttrSet26_36 = 36;
    public static final int AttrSet26_37 = 37;
    /**
     * Each constant equals its id's real position, so after 37 this one is 39, not 38.
     */
    public static final int AttrSet26_39 = 39;
    public static final int AttrSet26_40 = 40;
    public static final int AttrSet26_41 = 41;

    /**
     * Seven ids with constants 0 to 6. 2130969459 at index 4 and 2130969479 at index 6 also appear
     * in AttrSet70, at indexes 1 and 2.
     */
    public static final int[] AttrSet27 = {2130968740, 2130968759, 2130968760, 2130968761, 2130969459, 2130969478, 2130969479};
    public static final int AttrSet27_0 = 0;
    public static final int AttrSet27_1 = 1;
    public static final int AttrSet27_2 = 2;
    public static final int AttrSet27_3 = 3;
    public static final int AttrSet27_4 = 4;
    public static final int AttrSet27_5 = 5;
    public static final int AttrSet27_6 = 6;

    /**
     * Three ids with no constants.
     */
    public static final int[] AttrSet28 = {2130969103, 2130969105, 2130969106};

    /**
     * Two ids with constants 0 and 1.
     */
    public static final int[] AttrSet29 = {2130968778, 2130968781};
    public static final int AttrSet29_0 = 0;
    public static final int AttrSet29_1 = 1;

    /**
     * Three ids with constants. 2130969281 at index 1 is also the only entry of AttrSet100, where
     * its constant is 0.
     */
    public static final int[] AttrSet30 = {2130968779, 2130969281, 2130969460};
    public static final int AttrSet30_0 = 0;
    public static final int AttrSet30_1 = 1;
    public static final int AttrSet30_2 = 2;

    /**
     * Twenty-three ids with no constants. 2130969651 here also sits at index 27 of
     * AlertDialog_Layout.
     */
    public static final int[] AttrSet31 = {2130968793, 2130968794, 2130968795, 2130968879, 2130968983, 2130968984, 2130968985, 2130968986,
            2130968987, 2130968988, 2130968989, 2130968990, 2130968999, 2130969054, 2130969296, 2130969450,
            2130969452, 2130969512, 2130969651, 2130969653, 2130969654, 2130969661, 2130969666};
    public static final int[] AttrSet32 = {2130969160, 2130969161};
    /**
     * Five ids. 16843173 at index 0 also opens GradientColorItem and sits at index 2 of AttrSet91.
     */
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968620, 2130969144};
    /**
     * Four ids. 2130968707 at index 2 is the id that AttrSet74_0 and AttrSet76_0 select at index 0
     * of their own arrays.
     */
    public static final int[] CompoundButton = {16843015, 2130968700, 2130968707, 2130968708};
    /**
     * A long list with no constants. It shares many ids with AttrSet36 and AttrSet38, but the
     * three are not aligned: 16842960 is index 1 here and in AttrSet38, yet AttrSet36 does not
     * hold it.
     */
    public static final int[] AttrSet35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968625,
            2130968659, 2130968660, 2130968661, 2130968734, 2130968859, 2130968860, 2130968938, 2130969023,
            2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969035, 2130969037, 2130969038, 2130969039, 2130969040,
            2130969041, 2130969060, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969220, 2130969225, 2130969355, 2130969356, 2130969398, 2130969405, 2130969410,
            2130969422, 2130969423, 2130969424, 2130969687, 2130969689, 2130969691, 2130969728};
    /**
     * A long list with no constants. It places 16842965 to 16842969 right after its first entry,
     * which AttrSet35 lacks, so its positions differ from AttrSet35's from index 1 on.
     */
    public static final int[] AttrSet36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968659, 2130968660, 2130968661,
            2130968734, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968856, 2130968859,
            2130968860, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029,
            2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969037, 2130969038,
            2130969039, 2130969040, 2130969041, 2130969060, 2130969154, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969220, 2130969221, 2130969225};
    public static final int[] AttrSet37 = {2130968862, 2130969409};
    /**
     * A long list with no constants. It matches AttrSet35 up to index 12, then holds 16843189 and
     * 16843190 at indexes 13 and 14, so later entries sit at different positions than in
     * AttrSet35.
     */
    public static final int[] AttrSet38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968624, 2130968625, 2130968659, 2130968660, 2130968661, 2130968734, 2130968855, 2130968859,
            2130968860, 2130968922, 2130968938, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
            2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035,
            2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969060, 2130969162, 2130969163,
            2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
            2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969220, 2130969225, 2130969355, 2130969356, 2130969398,
            2130969405, 2130969410, 2130969424, 2130969689, 2130969691};
    public static final int[] AttrSet39 = {2130969143, 2130969510};
    /**
     * Seven ids. 16842931 at index 0 also opens ActionBarLayout, LinearLayoutCompat_Layout and
     * AttrSet94.
     */
    public static final int[] AttrSet40 = {16842931, 2130969157, 2130969158, 2130969159, 2130969208, 2130969218, 2130969219};
    public static final int[] AttrSet41 = {2130968632, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968910,
            2130968911, 2130968912, 2130969320};
    public static final int[] AttrSet42 = {2130968630, 2130968631, 2130968658, 2130968801, 2130968943, 2130969057, 2130969486, 2130969633};
    /**
     * A single entry, 2130968958. The same id is at index 3 of AttrSet11, index 4 of AttrSet46 and
     * index 12 of AlertDialog_Layout.
     */
    public static final int[] AttrSet43 = {2130968958};
    /**
     * Six ids with no constants; 2130968958 is at index 1 here.
     */
    public static final int[] AttrSet44 = {2130968792, 2130968958, 2130968991, 2130969070, 2130969472, 2130969476};

    /**
     * Two ids with constants. 2130968662 at index 0 is also the only entry of AttrSet47.
     */
    public static final int[] AttrSet45 = {2130968662, 2130968663};
    public static final int AttrSet45_0 = 0;
    public static final int AttrSet45_1 = 1;

    /**
     * Seventeen ids at indexes 0 to 16. The constants cover 0 to 12, 15 and 16; indexes 13 and 14
     * hold 2130969462 and 2130969465 and have none. For example, AttrSet46_4 selects 2130968958
     * and AttrSet46_15 selects 2130969472.
     */
    public static final int[] AttrSet46 = {16842766, 2130968650, 2130968651, 2130968676, 2130968958, 2130968972, 2130969005, 2130969006,
            2130969070, 2130969081, 2130969295, 2130969419, 2130969443, 2130969462, 2130969465, 2130969472,
            2130969717};
    public static final int AttrSet46_0 = 0;
    public static final int AttrSet46_1 = 1;
    public static final int AttrSet46_2 = 2;
    public static final int AttrSet46_3 = 3;
    public static final int AttrSet46_4 = 4;
    public static final int AttrSet46_5 = 5;
    public static final int AttrSet46_6 = 6;
    public static final int AttrSet46_7 = 7;
    public static final int AttrSet46_8 = 8;
    public static final int AttrSet46_9 = 9;
    public static final int AttrSet46_10 = 10;
    public static final int AttrSet46_11 = 11;
    public static final int AttrSet46_12 = 12;
    /**
     * The sequence skips from 12 to 15 here. AttrSet46_15 still equals the real position of its
     * id, so the gap shifts nothing.
     */
    public static final int AttrSet46_15 = 15;
    public static final int AttrSet46_16 = 16;

    /**
     * A single id, the same as AttrSet45[0]. AttrSet47_0 and AttrSet45_0 are both 0, and each
     * points at that id in its own array.
     */
    public static final int[] AttrSet47 = {2130968662};
    public static final int AttrSet47_0 = 0;

    /**
     * Two ids with constants 0 and 1.
     */
    public static final int[] AttrSet48 = {2130969133, 2130969230};
    public static final int AttrSet48_0 = 0;
    public static final int AttrSet48_1 = 1;

    /**
     * Seven ids with no constants, running 2130969044 to 2130969050 without gaps.
     */
    public static final int[] AttrSet49 = {2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050};
    /**
     * Ten ids with no constants. 2130969052 at index 7 also appears in AppCompatTextView and
     * AttrSet121.
     */
    public static final int[] AttrSet50 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969042, 2130969051, 2130969052, 2130969053,
            2130969696};

    /**
     * Three ids with constants 0 to 2.
     */
    public static final int[] AttrSet51 = {16843017, 16843264, 2130969055};
    public static final int AttrSet51_0 = 0;
    public static final int AttrSet51_1 = 1;
    public static final int AttrSet51_2 = 2;

    /**
     * Twelve ids read together with no constants, so positions are counted by hand.
     */
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    /**
     * Two ids. 16843173 sits at index 0, as in ColorStateListItem.
     */
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * Fourteen ids with no constants.
     */
    public static final int[] AttrSet54 = {2130968622, 2130968673, 2130968694, 2130968880, 2130968900, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969381, 2130969445, 2130969446, 2130969447, 2130969730};
    /**
     * Four ids that also sit at indexes 13 to 16 of AttrSet23. For k from 0 to 3, index k here
     * matches index k + 13 there.
     */
    public static final int[] AttrSet55 = {2130969383, 2130969385, 2130969386, 2130969389};
    /**
     * Nineteen ids with no constants. Unlike AttrSet57 it holds 16843552 and 16843553, so its
     * positions differ from AttrSet57's from index 1 on.
     */
    public static final int[] AttrSet56 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968902, 2130969056, 2130969355, 2130969357, 2130969687, 2130969689,
            2130969691};
    /**
     * Twenty-one ids. AttrSet57 and AttrSet59 agree on their first sixteen entries, indexes 0 to
     * 15. From index 16 this array runs 2130969732 to 2130969736, while AttrSet59 runs 2130969731
     * to 2130969735.
     */
    public static final int[] AttrSet57 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968902, 2130969056, 2130969355, 2130969357, 2130969689, 2130969691, 2130969732,
            2130969733, 2130969734, 2130969735, 2130969736};
    /**
     * Twelve ids with no constants.
     */
    public static final int[] AttrSet58 = {2130968902, 2130968938, 2130969056, 2130969141, 2130969357, 2130969398, 2130969400, 2130969401,
            2130969402, 2130969403, 2130969480, 2130969689};
    /**
     * Matches AttrSet57 up to index 15; after that, each entry here is one id lower than the entry
     * at the same index in AttrSet57.
     */
    public static final int[] AttrSet59 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968902, 2130969056, 2130969355, 2130969357, 2130969689, 2130969691, 2130969731,
            2130969732, 2130969733, 2130969734, 2130969735};
    /**
     * Thirteen ids with no constants.
     */
    public static final int[] AttrSet60 = {2130969056, 2130969357, 2130969358, 2130969359, 2130969373, 2130969375, 2130969376, 2130969693,
            2130969694, 2130969695, 2130969725, 2130969726, 2130969727};
    /**
     * A long list with no constants. The run jumps from 2130969195 to 2130969197, so working out a
     * position by assuming consecutive ids would be off by one from that point.
     */
    public static final int[] AttrSet61 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968659, 2130968660, 2130968661, 2130968734, 2130968859, 2130968860, 2130969060, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969220, 2130969225, 2130969294,
            2130969298, 2130969321, 2130969325};
    /**
     * Nine ids with no constants.
     */
    public static final int[] AttrSet62 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968927, 2130968932, 2130969299, 2130969471};
    /**
     * Four ids with no constants; 16842931 is at index 0.
     */
    public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
    public static final int[] AttrSet64 = {2130969100, 2130969104};
    public static final int[] ListPopupWindow = {16843436, 16843437};
    /**
     * Four consecutive ids, 2130968643 to 2130968646.
     */
    public static final int[] AttrSet66 = {2130968643, 2130968644, 2130968645, 2130968646};
    /**
     * Six consecutive ids, 2130969253 to 2130969258.
     */
    public static final int[] AttrSet67 = {2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258};

    /**
     * One id with constant 0. 16843296 also sits at index 2 of AttrSet106.
     */
    public static final int[] AttrSet68 = {16843296};
    public static final int AttrSet68_0 = 0;

    /**
     * Twenty-one ids at indexes 0 to 20. The constants cover 0 to 16, 19 and 20; indexes 17 and 18
     * hold 2130969462 and 2130969465 and have none. For example, AttrSet69_9 selects 2130968958
     * and AttrSet69_19 selects 2130969513.
     */
    public static final int[] AttrSet69 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968888,
            2130968958, 2130969082, 2130969084, 2130969085, 2130969086, 2130969088, 2130969089, 2130969443,
            2130969462, 2130969465, 2130969513, 2130969514};
    public static final int AttrSet69_0 = 0;
    public static final int AttrSet69_1 = 1;
    public static final int AttrSet69_2 = 2;
    public static final int AttrSet69_3 = 3;
    public static final int AttrSet69_4 = 4;
    public static final int AttrSet69_5 = 5;
    public static final int AttrSet69_6 = 6;
    public static final int AttrSet69_7 = 7;
    public static final int AttrSet69_8 = 8;
    public static final int AttrSet69_9 = 9;
    public static final int AttrSet69_10 = 10;
    public static final int AttrSet69_11 = 11;
    public static final int AttrSet69_12 = 12;
    public static final int AttrSet69_13 = 13;
    public static final int AttrSet69_14 = 14;
    public static final int AttrSet69_15 = 15;
    public static final int AttrSet69_16 = 16;
    /**
     * After 16 the next constant is 19, the real position of 2130969513. Positions 17 and 18 stay
     * unnamed.
     */
    public static final int AttrSet69_19 = 19;
    public static final int AttrSet69_20 = 20;

    /**
     * Three ids with constants. It shares 2130969459 and 2130969479 with AttrSet27, at indexes 1
     * and 2 here and 4 and 6 there.
     */
    public static final int[] AttrSet70 = {2130968739, 2130969459, 2130969479};
    public static final int AttrSet70_0 = 0;
    public static final int AttrSet70_1 = 1;
    public static final int AttrSet70_2 = 2;

    /**
     * Ten ids at indexes 0 to 9. Constants exist for 1 to 4 and 6 to 9; index 0 (16843277) and
     * index 5 (2130969370) have none.
     */
    public static final int[] AttrSet71 = {16843277, 2130968913, 2130968914, 2130968915, 2130968916, 2130969370, 2130969429, 2130969747,
            2130969748, 2130969749};
    /**
     * Worked example: AttrSet71_6 is 6 and selects 2130969429, and AttrSet71_9 selects the last
     * entry, 2130969749.
     */
    public static final int AttrSet71_1 = 1;
    public static final int AttrSet71_2 = 2;
    public static final int AttrSet71_3 = 3;
    public static final int AttrSet71_4 = 4;
    public static final int AttrSet71_6 = 6;
    public static final int AttrSet71_7 = 7;
    public static final int AttrSet71_8 = 8;
    public static final int AttrSet71_9 = 9;

    /**
     * Ten ids with constants 0 to 9. Its first four, 16843191 to 16843194, also sit at indexes 1
     * to 4 of AttrSet69, so AttrSet72_0 and AttrSet69_1 name the same id.
     */
    public static final int[] AttrSet72 = {16843191, 16843192, 16843193, 16843194, 2130969114, 2130969126, 2130969127, 2130969134,
            2130969135, 2130969139};
    public static final int AttrSet72_0 = 0;
    public static final int AttrSet72_1 = 1;
    public static final int AttrSet72_2 = 2;
    public static final int AttrSet72_3 = 3;
    public static final int AttrSet72_4 = 4;
    public static final int AttrSet72_5 = 5;
    public static final int AttrSet72_6 = 6;
    public static final int AttrSet72_7 = 7;
    public static final int AttrSet72_8 = 8;
    public static final int AttrSet72_9 = 9;

    /**
     * Twelve ids with no constants.
     */
    public static final int[] AttrSet73 = {16843237, 2130968719, 2130968741, 2130968743, 2130968744, 2130968745, 2130969443, 2130969462,
            2130969465, 2130969506, 2130969513, 2130969514};

    /**
     * Two ids with constants 0 and 1. AttrSet76 holds the same ids in the same order, and
     * AttrSet118 holds only 2130969718.
     */
    public static final int[] AttrSet74 = {2130968707, 2130969718};
    public static final int AttrSet74_0 = 0;
    public static final int AttrSet74_1 = 1;

    /**
     * Four ids with no constants.
     */
    public static final int[] AttrSet75 = {2130968928, 2130968930, 2130968931, 2130968933};

    /**
     * Same contents as AttrSet74 but a separate array. Its constants have the same values, 0 and
     * 1.
     */
    public static final int[] AttrSet76 = {2130968707, 2130969718};
    public static final int AttrSet76_0 = 0;
    public static final int AttrSet76_1 = 1;

    /**
     * Only the pair 2130969462 and 2130969465, named 0 and 1. Larger arrays hold this pair at
     * unnamed positions: 13 and 14 in AttrSet46, 17 and 18 in AttrSet69, 27 and 28 in AttrSet94,
     * and 55 and 56 in AttrSet123.
     */
    public static final int[] AttrSet77 = {2130969462, 2130969465};
    public static final int AttrSet77_0 = 0;
    public static final int AttrSet77_1 = 1;

    /**
     * Three ids with constants. It differs from AttrSet79 only at index 0 (16843958 here, 16842804
     * there), so indexes 1 and 2 hold the same ids in both.
     */
    public static final int[] AttrSet78 = {16843958, 16844159, 2130969229};
    public static final int AttrSet78_0 = 0;
    public static final int AttrSet78_1 = 1;
    public static final int AttrSet78_2 = 2;

    public static final int[] AttrSet79 = {16842804, 16844159, 2130969229};
    public static final int AttrSet79_0 = 0;
    public static final int AttrSet79_1 = 1;
    public static final int AttrSet79_2 = 2;

    public static final int[] AttrSet80 = {2130968780, 2130969142};

    /**
     * Three ids with constants 0 to 2.
     */
    public static final int[] AttrSet81 = {2130969364, 2130969522, 2130969652};
    public static final int AttrSet81_0 = 0;
    public static final int AttrSet81_1 = 1;
    public static final int AttrSet81_2 = 2;

    /**
     * Six ids with no constants. Five of them (16842766, 16842960, 16843156, 16843230, 16843231)
     * also appear in AttrSet83, at indexes 1, 2, 4, 5 and 6.
     */
    public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three ids with no constants.
     */
    public static final int[] AttrSet83 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968863,
            2130969088, 2130969089, 2130969372, 2130969469, 2130969673};
    /**
     * Nine ids opening with 16842926, the id at index 1 of AppCompatTheme.
     */
    public static final int[] AttrSet84 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969418, 2130969515};
    /**
     * Six consecutive ids, 2130969326 to 2130969331.
     */
    public static final int[] AttrSet85 = {2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331};
    public static final int[] AttrSet86 = {2130968624, 2130968625, 2130968938, 2130969354, 2130969356, 2130969398, 2130969422, 2130969423,
            2130969424, 2130969689};
    public static final int[] AttrSet87 = {2130969374, 2130969377};
    public static final int[] AttrSet88 = {2130968628, 2130968901, 2130969154, 2130969332, 2130969355, 2130969473};
    public static final int[] AttrSet89 = {2130968917, 2130969155};
    public static final int[] AttrSet90 = {2130969563, 2130969564, 2130969565};
    /**
     * Five ids with no constants; 16843173 is at index 2.
     */
    public static final int[] AttrSet91 = {16843093, 16843097, 16843173, 2130969252, 2130969462};
    /**
     * Fourteen ids with no constants.
     */
    public static final int[] AttrSet92 = {2130968650, 2130968958, 2130969112, 2130969113, 2130969118, 2130969119, 2130969123, 2130969124,
            2130969125, 2130969137, 2130969138, 2130969139, 2130969147, 2130969316};
    public static final int[] AttrSet93 = {2130969063, 2130969121, 2130969317};

    /**
     * Thirty-four ids at indexes 0 to 33. The constants cover 0 to 26 and 29 to 33; indexes 27 and
     * 28 hold 2130969462 and 2130969465 and have none. For example, AttrSet94_8 selects 2130968958
     * and AttrSet94_33 selects the last id, 2130969674.
     */
    public static final int[] AttrSet94 = {16842931, 16842964, 16842973, 16843039, 2130968679, 2130968930, 2130968931, 2130968949,
            2130968958, 2130969063, 2130969113, 2130969115, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969136,
            2130969139, 2130969140, 2130969316, 2130969462, 2130969465, 2130969516, 2130969517, 2130969518,
            2130969519, 2130969674};
    public static final int AttrSet94_0 = 0;
    public static final int AttrSet94_1 = 1;
    public static final int AttrSet94_2 = 2;
    public static final int AttrSet94_3 = 3;
    public static final int AttrSet94_4 = 4;
    public static final int AttrSet94_5 = 5;
    public static final int AttrSet94_6 = 6;
    public static final int AttrSet94_7 = 7;
    public static final int AttrSet94_8 = 8;
    public static final int AttrSet94_9 = 9;
    public static final int AttrSet94_10 = 10;
    public static final int AttrSet94_11 = 11;
    public static final int AttrSet94_12 = 12;
    public static final int AttrSet94_13 = 13;
    public static final int AttrSet94_14 = 14;
    public static final int AttrSet94_15 = 15;
    public static final int AttrSet94_16 = 16;
    public static final int AttrSet94_17 = 17;
    public static final int AttrSet94_18 = 18;
    public static final int AttrSet94_19 = 19;
    public static final int AttrSet94_20 = 20;
    public static final int AttrSet94_21 = 21;
    public static final int AttrSet94_22 = 22;
    public static final int AttrSet94_23 = 23;
    public static final int AttrSet94_24 = 24;
    public static final int AttrSet94_25 = 25;
    public static final int AttrSet94_26 = 26;
    /**
     * The jump from 26 to 29 keeps each later constant equal to its id's real position.
     */
    public static final int AttrSet94_29 = 29;
    public static final int AttrSet94_30 = 30;
    public static final int AttrSet94_31 = 31;
    public static final int AttrSet94_32 = 32;
    public static final int AttrSet94_33 = 33;

    public static final int[] AttrSet95 = {2130968777, 2130969562};
    /**
     * Nineteen ids with no constants.
     */
    public static final int[] AttrSet96 = {2130968633, 2130968935, 2130968936, 2130968937, 2130969228, 2130969290, 2130969297, 2130969360,
            2130969368, 2130969379, 2130969444, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494,
            2130969675, 2130969676, 2130969677};
    public static final int[] PopupWindow = {16843126, 16843465, 2130969380};
    public static final int[] PopupWindowBackgroundState = {2130969503};
    /**
     * Five ids. 2130969196, which AttrSet61's run skips, sits here at index 2.
     */
    public static final int[] AttrSet99 = {16842972, 16843551, 2130969196, 2130969355, 2130969728};

    /**
     * One id with constant 0. AttrSet30 holds the same id at index 1.
     */
    public static final int[] AttrSet100 = {2130969281};
    public static final int AttrSet100_0 = 0;

    public static final int[] AttrSet101 = {2130969323, 2130969720};
    public static final int[] AttrSet102 = {2130969382, 2130969388};
    /**
     * Twelve ids with no constants. The consecutive ids 2130969007 to 2130969011 fill indexes 3 to
     * 7.
     */
    public static final int[] AttrSet103 = {16842948, 16842987, 16842993, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011,
            2130969156, 2130969442, 2130969485, 2130969496};

    /**
     * One id with constant 0.
     */
    public static final int[] AttrSet104 = {2130969108};
    public static final int AttrSet104_0 = 0;

    /**
     * One id with constant 0.
     */
    public static final int[] AttrSet105 = {2130968669};
    public static final int AttrSet105_0 = 0;

    /**
     * Seventeen ids with no constants.
     */
    public static final int[] AttrSet106 = {16842970, 16843039, 16843296, 16843364, 2130968782, 2130968854, 2130968918, 2130969059,
            2130969090, 2130969153, 2130969425, 2130969426, 2130969453, 2130969454, 2130969520, 2130969529,
            2130969729};

    /**
     * Ten ids with constants 0 to 9. The ids run 2130968883 to 2130968893 but skip 2130968888, so
     * index 5 holds 2130968889. 2130968888 sits at index 8 of AttrSet69.
     */
    public static final int[] AttrSet107 = {2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968889, 2130968890, 2130968891,
            2130968892, 2130968893};
    public static final int AttrSet107_0 = 0;
    public static final int AttrSet107_1 = 1;
    public static final int AttrSet107_2 = 2;
    public static final int AttrSet107_3 = 3;
    public static final int AttrSet107_4 = 4;
    public static final int AttrSet107_5 = 5;
    public static final int AttrSet107_6 = 6;
    public static final int AttrSet107_7 = 7;
    public static final int AttrSet107_8 = 8;
    public static final int AttrSet107_9 = 9;

    /**
     * Eleven ids with no constants. The run 2130968872 to 2130968878 fills indexes 0 to 6.
     */
    public static final int[] AttrSet108 = {2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130969462,
            2130969465, 2130969513, 2130969514};
    /**
     * Twenty-two ids with no constants.
     */
    public static final int[] AttrSet109 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969061, 2130969062, 2130969145, 2130969146,
            2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969642, 2130969643, 2130969644,
            2130969648, 2130969679, 2130969680, 2130969681, 2130969683};
    public static final int[] AttrSet110 = {2130969482, 2130969483, 2130969484};

    /**
     * Eight ids with constants 0 to 7. For example, AttrSet111_6 selects 2130968958.
     */
    public static final int[] AttrSet111 = {16843039, 2130968612, 2130968626, 2130968647, 2130968650, 2130968651, 2130968958, 2130969291};
    public static final int AttrSet111_0 = 0;
    public static final int AttrSet111_1 = 1;
    public static final int AttrSet111_2 = 2;
    public static final int AttrSet111_3 = 3;
    public static final int AttrSet111_4 = 4;
    public static final int AttrSet111_5 = 5;
    public static final int AttrSet111_6 = 6;
    public static final int AttrSet111_7 = 7;

    /**
     * Five ids. 2130969413 at index 4 also sits at index 22 of AlertDialog_Layout.
     */
    public static final int[] AttrSet112 = {16842930, 16843126, 16843131, 16843362, 2130969413};
    /**
     * Two ids. 2130968861 at index 1 also opens AttrSet129.
     */
    public static final int[] LayerDrawableItem = {16842960, 2130968861};
    /**
     * Same contents as AnimatedStateListDrawableCompat, in a separate array.
     */
    public static final int[] AttrSet114 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * One id, also at index 1 of AnimatedStateListDrawableItem and at index 0 of
     * AnimatedStateListDrawableTransition.
     */
    public static final int[] StateListDrawableItem = {16843161};
    public static final int[] AttrSet116 = {2130968919};
    /**
     * Fourteen ids with no constants.
     */
    public static final int[] AttrSet117 = {16843044, 16843045, 16843074, 2130969474, 2130969489, 2130969530, 2130969531, 2130969533,
            2130969639, 2130969640, 2130969641, 2130969678, 2130969685, 2130969686};
    /**
     * One id, 2130969718, which is at index 1 of both AttrSet74 and AttrSet76.
     */
    public static final int[] AttrSet118 = {2130969718};

    /**
     * Three ids with constants 0 to 2. TabItem_1 selects 16842994, the id that also opens
     * AlertDialog.
     */
    public static final int[] TabItem = {16842754, 16842994, 16843087};
    public static final int TabItem_0 = 0;
    public static final int TabItem_1 = 1;
    public static final int TabItem_2 = 2;

    /**
     * Twenty-six ids with constants 0 to 25. The ids climb by one from 2130969534 to 2130969555,
     * so for k up to 21 the id at index k is 2130969534 + k, giving 2130969555 at index 21. After
     * that, 2130969556 and 2130969558 are skipped, and index 22 holds 2130969557.
     */
    public static final int[] AttrSet120 = {2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541,
            2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549,
            2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969557, 2130969559,
            2130969560, 2130969561};
    public static final int AttrSet120_0 = 0;
    public static final int AttrSet120_1 = 1;
    public static final int AttrSet120_2 = 2;
    public static final int AttrSet120_3 = 3;
    public static final int AttrSet120_4 = 4;
    public static final int AttrSet120_5 = 5;
    public static final int AttrSet120_6 = 6;
    public static final int AttrSet120_7 = 7;
    public static final int AttrSet120_8 = 8;
    public static final int AttrSet120_9 = 9;
    public static final int AttrSet120_10 = 10;
    public static final int AttrSet120_11 = 11;
    public static final int AttrSet120_12 = 12;
    public static final int AttrSet120_13 = 13;
    public static final int AttrSet120_14 = 14;
    public static final int AttrSet120_15 = 15;
    public static final int AttrSet120_16 = 16;
    public static final int AttrSet120_17 = 17;
    public static final int AttrSet120_18 = 18;
    public static final int AttrSet120_19 = 19;
    public static final int AttrSet120_20 = 20;
    public static final int AttrSet120_21 = 21;
    public static final int AttrSet120_22 = 22;
    public static final int AttrSet120_23 = 23;
    public static final int AttrSet120_24 = 24;
    public static final int AttrSet120_25 = 25;

    /**
     * Sixteen ids at indexes 0 to 15. The constants cover 0 to 10, 12 and 14; indexes 11, 13 and
     * 15 (16844165, 2130969052 and 2130969621) have none.
     */
    public static final int[] AttrSet121 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969043, 2130969052, 2130969566, 2130969621};
    public static final int AttrSet121_0 = 0;
    public static final int AttrSet121_1 = 1;
    public static final int AttrSet121_2 = 2;
    public static final int AttrSet121_3 = 3;
    public static final int AttrSet121_4 = 4;
    public static final int AttrSet121_5 = 5;
    public static final int AttrSet121_6 = 6;
    public static final int AttrSet121_7 = 7;
    public static final int AttrSet121_8 = 8;
    public static final int AttrSet121_9 = 9;
    public static final int AttrSet121_10 = 10;
    /**
     * Worked example: AttrSet121_12 is 12 and selects 2130969043, and AttrSet121_14 selects
     * 2130969566.
     */
    public static final int AttrSet121_12 = 12;
    public static final int AttrSet121_14 = 14;

    /**
     * One id with constant 0.
     */
    public static final int[] AttrSet122 = {2130969616};
    public static final int AttrSet122_0 = 0;

    /**
     * Sixty-five ids at indexes 0 to 64. The constants cover 0 to 54 and 57 to 64; indexes 55 and
     * 56 hold 2130969462 and 2130969465 and have none. For example, AttrSet123_35 selects
     * 2130968982 and AttrSet123_64 selects the last id, 2130969528.
     */
    public static final int[] AttrSet123 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968683, 2130968684, 2130968685, 2130968686,
            2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968894,
            2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968964, 2130968965, 2130968966,
            2130968967, 2130968968, 2130968969, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977,
            2130968978, 2130968979, 2130968982, 2130969065, 2130969066, 2130969067, 2130969068, 2130969073,
            2130969074, 2130969075, 2130969076, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397,
            2130969406, 2130969407, 2130969408, 2130969415, 2130969416, 2130969417, 2130969462, 2130969465,
            2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969526, 2130969527, 2130969528};
    public static final int AttrSet123_0 = 0;
    public static final int AttrSet123_1 = 1;
    public static final int AttrSet123_2 = 2;
    public static final int AttrSet123_3 = 3;
    public static final int AttrSet123_4 = 4;
    public static final int AttrSet123_5 = 5;
    public static final int AttrSet123_6 = 6;
    public static final int AttrSet123_7 = 7;
    public static final int AttrSet123_8 = 8;
    public static final int AttrSet123_9 = 9;
    public static final int AttrSet123_10 = 10;
    public static final int AttrSet123_11 = 11;
    public static final int AttrSet123_12 = 12;
    public static final int AttrSet123_13 = 13;
    public static final int AttrSet123_14 = 14;
    public static final int AttrSet123_15 = 15;
    public static final int AttrSet123_16 = 16;
    public static final int AttrSet123_17 = 17;
    public static final int AttrSet123_18 = 18;
    public static final int AttrSet123_19 = 19;
    public static final int AttrSet123_20 = 20;
    public static final int AttrSet123_21 = 21;
    public static final int AttrSet123_22 = 22;
    public static final int AttrSet123_23 = 23;
    public static final int AttrSet123_24 = 24;
    public static final int AttrSet123_25 = 25;
    public static final int AttrSet123_26 = 26;
    public static final int AttrSet123_27 = 27;
    public static final int AttrSet123_28 = 28;
    public static final int AttrSet123_29 = 29;
    public static final int AttrSet123_30 = 30;
    public static final int AttrSet123_31 = 31;
    public static final int AttrSet123_32 = 32;
    public static final int AttrSet123_33 = 33;
    public static final int AttrSet123_34 = 34;
    public static final int AttrSet123_35 = 35;
    public static final int AttrSet123_36 = 36;
    public static final int AttrSet123_37 = 37;
    public static final int AttrSet123_38 = 38;
    public static final int AttrSet123_39 = 39;
    public static final int AttrSet123_40 = 40;
    public static final int AttrSet123_41 = 41;
    public static final int AttrSet123_42 = 42;
    public static final int AttrSet123_43 = 43;
    public static final int AttrSet123_44 = 44;
    public static final int AttrSet123_45 = 45;
    public static final int AttrSet123_46 = 46;
    public static final int AttrSet123_47 = 47;
    public static final int AttrSet123_48 = 48;
    public static final int AttrSet123_49 = 49;
    public static final int AttrSet123_50 = 50;
    public static final int AttrSet123_51 = 51;
    public static final int AttrSet123_52 = 52;
    public static final int AttrSet123_53 = 53;
    public static final int AttrSet123_54 = 54;
    /**
     * The jump from 54 to 57 keeps AttrSet123_57 at the real position of 2130969498.
     */
    public static final int AttrSet123_57 = 57;
    public static final int AttrSet123_58 = 58;
    public static final int AttrSet123_59 = 59;
    public static final int AttrSet123_60 = 60;
    public static final int AttrSet123_61 = 61;
    public static final int AttrSet123_62 = 62;
    public static final int AttrSet123_63 = 63;
    public static final int AttrSet123_64 = 64;

    /**
     * Three ids with constants 0 to 2. Index 0 is 16842804, as in AppCompatTextHelper.
     */
    public static final int[] AttrSet124 = {16842804, 2130968970, 2130968971};
    public static final int AttrSet124_0 = 0;
    public static final int AttrSet124_1 = 1;
    public static final int AttrSet124_2 = 2;

    /**
     * Thirty ids with no constants. 2130968866 to 2130968871 sit at indexes 5 to 10 here and at
     * indexes 3 to 8 of AlertDialog_Layout.
     */
    public static final int[] AttrSet125 = {16842927, 16843072, 2130968701, 2130968790, 2130968791, 2130968866, 2130968867, 2130968868,
            2130968869, 2130968870, 2130968871, 2130969248, 2130969249, 2130969292, 2130969316, 2130969362,
            2130969363, 2130969413, 2130969521, 2130969523, 2130969524, 2130969651, 2130969655, 2130969656,
            2130969657, 2130969658, 2130969659, 2130969660, 2130969662, 2130969663};
    /**
     * Eight ids with no constants. The last, 2130968650, also sits at index 1 of AttrSet131.
     */
    public static final int[] AttrSet126 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};
    /**
     * Twelve ids with no constants.
     */
    public static final int[] AttrSet127 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969687};
    public static final int[] AttrSet128 = {16842960, 2130968640, 2130968857, 2130968858, 2130968953, 2130969155, 2130969352, 2130969398,
            2130969497, 2130969688, 2130969690};
    /**
     * Five ids opening with 2130968861, the id at index 1 of LayerDrawableItem.
     */
    public static final int[] AttrSet129 = {2130968861, 2130969438, 2130969439, 2130969440, 2130969441};
    public static final int[] AttrSet130 = {16842752, 16842970, 2130969384, 2130969387, 2130969631};
    /**
     * Three ids. 2130968650 and 2130968651 sit at indexes 1 and 2, as in AttrSet46.
     */
    public static final int[] AttrSet131 = {16842964, 2130968650, 2130968651};
    /**
     * One id, 16842948, which is also the first entry of AttrSet35, AttrSet36, AttrSet38,
     * AttrSet61 and AttrSet103.
     */
    public static final int[] AttrSet132 = {16842948};
    /**
     * Three ids. 16842994 is at index 1, as in TabItem.
     */
    public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
}
