/*
 * Runs a fixed sequence of bitwise statements over the numbered slice fields of one CipherState
 * and writes every result straight back into that state. The constructor binds the state object,
 * and each call to transform executes the whole sequence once, with no branches or loops, so the
 * work done does not depend on the data. Each statement computes every bit position from the same
 * bit position of two slices, so all bit lanes run side by side and independently. Many slices
 * serve first as inputs and then as scratch for intermediate terms, so the order of statements is
 * part of the result: moving a line can change which value a later line reads.
 */
package de.rendavia.mticket.response;

/**
 * Evaluates a fixed bitsliced boolean circuit over the words of the cipher state, updating them in place.
 */
final class BitsliceRoundTransform implements BlockTransform {
    /**
     * State of cipher.
     */
    final CipherState state;

    /**
     * Creates instance for the provided state of cipher.
     *
     * @param state state of the cipher.
     */
    BitsliceRoundTransform(CipherState state) {
        // Keeps the reference, not a copy, so every transform call mutates the caller's
        // CipherState, and anyone else holding it sees the new slice values. There is no null
        // check here; a null state only shows up as a NullPointerException on the first slice
        // access inside transform.
        this.state = state;
    }

    /** {@inheritDoc} */
    @Override
    public void transform(byte[] seed, byte[] key) {
        // Works only on the shared state; the arguments are not read.
        state.slice118 = state.slice29 & ~state.slice45;
        // With the previous line, this flips slice149 in every bit position where slice29 is 1 and
        // slice45 is 0. For example, slice29=1 and slice45=0 give 1 & ~0 = 1, so that bit of
        // slice149 toggles. slice118 is only scratch here and is rebuilt on the next line, so
        // these two lines must keep their order. Neither array argument is ever dereferenced, so
        // null seed or key arrays are accepted.
        state.slice149 = state.slice118 ^ state.slice149;
        // From here to the slice82 step, terms are built from slice29, slice45, slice53 and
        // slice103 and parked in slices such as slice140, slice159, slice112, slice67, slice164
        // and slice129, which are read again once slice37 has been updated. These reads of
        // slice103 must come first, because slice103 is later overwritten with a value built from
        // slice37 and slice149.
        state.slice118 = state.slice53 | state.slice45;
        state.slice118 = state.slice103 ^ state.slice118;
        // slice88 is the XOR of slice45 and slice29. slice141 adds slice53 to that parity. slice77
        // keeps the bits where exactly one of slice45 and slice29 is 1 and slice53 is 0. The
        // incoming slice88 is discarded, so the slice88 read after the slice37 update is this XOR.
        state.slice88 = state.slice45 ^ state.slice29;
        state.slice141 = state.slice88 ^ state.slice53;
        state.slice77 = state.slice88 & ~state.slice53;
        state.slice139 = state.slice45 & state.slice29;
        // After two steps, slice140 = slice139 ^ (slice139 & ~slice53), which equals slice139 &
        // slice53. With slice139=1 and slice53=0 it is 1 ^ 1 = 0; with slice139=1 and slice53=1 it
        // is 1 ^ 0 = 1; with slice139=0 both terms are 0.
        state.slice140 = state.slice139 & ~state.slice53;
        state.slice140 = state.slice139 ^ state.slice140;
        // slice159 and slice112 start from the same OR of slice53 and slice139. Only slice159 is
        // XORed with slice103; slice112 keeps the plain OR until it is combined with slice37.
        state.slice159 = state.slice53 | state.slice139;
        state.slice159 = state.slice103 ^ state.slice159;
        state.slice112 = state.slice53 | state.slice139;
        // Because slice139 is slice45 & slice29, the term slice29 & ~slice139 reduces to slice29 &
        // ~slice45, the same value briefly held in slice118. slice67 then becomes slice103 XOR
        // (slice53 OR that term).
        state.slice104 = state.slice29 & ~state.slice139;
        state.slice67 = state.slice53 | state.slice104;
        state.slice67 = state.slice103 ^ state.slice67;
        // Both pairs below use slice139 & ~slice53, which is set where slice45 and slice29 are 1
        // and slice53 is 0. Example: slice45=slice29=1 with slice53=0 gives a term of 1, so
        // slice164 = 1 ^ 1 = 0 and slice129 = 0. With slice53=1 the term is 0 and both keep their
        // base bit of 1.
        state.slice164 = state.slice139 & ~state.slice53;
        state.slice164 = state.slice45 ^ state.slice164;
        state.slice129 = state.slice139 & ~state.slice53;
        state.slice129 = state.slice29 ^ state.slice129;
        // slice82 and slice72 are read with their incoming values before being overwritten, so
        // here they act as inputs. The chain gives slice82 = slice99 ^ (slice82 & ~slice34) and
        // slice72 = slice82 ^ (slice50 & ~(slice100 ^ (slice34 | slice72))). That result is XORed
        // into slice7, which later gates many terms through AND and AND-NOT.
        state.slice82 = state.slice82 & ~state.slice34;
        state.slice82 = state.slice99 ^ state.slice82;
        state.slice72 = state.slice34 | state.slice72;
        state.slice72 = state.slice100 ^ state.slice72;
        state.slice72 = state.slice50 & ~state.slice72;
        state.slice72 = state.slice82 ^ state.slice72;
        state.slice7 = state.slice72 ^ state.slice7;
        // slice72 is reused as scratch holding slice2 ^ (slice26 & slice34). In the next four
        // lines each XOR reads the slice just updated, so slice25 ends up as the XOR of this
        // scratch value with the incoming slice133, slice73, slice85 and slice25. Example: a
        // scratch bit of 1 with the other four bits at 0 turns all four slices to 1.
        state.slice72 = state.slice26 & state.slice34;
        state.slice72 = state.slice2 ^ state.slice72;
        state.slice133 = state.slice72 ^ state.slice133;
        state.slice73 = state.slice133 ^ state.slice73;
        state.slice85 = state.slice73 ^ state.slice85;
        state.slice25 = state.slice85 ^ state.slice25;
        // The partial sums that the cascade left in slice85, slice73 and slice133 are overwritten
        // over these lines, so only slice25 carries the cascade forward. slice85 becomes slice17 &
        // ~slice25 and stays so until it is XORed with slice48 much later.
        state.slice85 = state.slice17 & ~state.slice25;
        state.slice73 = state.slice25 | state.slice17;
        state.slice133 = state.slice25 | state.slice17;
        // slice133 = (slice25 | slice17) ^ slice17, which equals slice25 & ~slice17. With both
        // bits 1 the OR gives 1 and the XOR clears it; with slice25=1 and slice17=0 the result
        // stays 1. The next two lines take slice33 with those bits removed and then clear every
        // bit set in slice9.
        state.slice133 = state.slice17 ^ state.slice133;
        state.slice133 = state.slice33 & ~state.slice133;
        state.slice133 = state.slice133 & ~state.slice9;
        state.slice106 = state.slice25 | state.slice106;
        // slice117 = slice155 ^ (slice117 & ~slice34) is XORed into slice132 and then into
        // slice57, so the following lines see the updated slice57. slice132 is reused at once as
        // scratch for slice57 & slice41.
        state.slice117 = state.slice117 & ~state.slice34;
        state.slice117 = state.slice155 ^ state.slice117;
        state.slice132 = state.slice117 ^ state.slice132;
        state.slice57 = state.slice132 ^ state.slice57;
        state.slice132 = state.slice57 & state.slice41;
        // slice147 becomes slice57 ^ ((slice132 ^ slice147) | slice3), where slice132 is slice57 &
        // slice41 at this point. The incoming slice147 is read once and replaced.
        state.slice147 = state.slice132 ^ state.slice147;
        state.slice147 = state.slice147 | state.slice3;
        state.slice147 = state.slice57 ^ state.slice147;
        // These two lines leave slice117 = slice132 ^ (slice33 & slice132), which is slice132 &
        // ~slice33. slice102 then becomes slice25 OR (that value XOR the incoming slice102).
        state.slice117 = state.slice33 & state.slice132;
        state.slice117 = state.slice132 ^ state.slice117;
        state.slice102 = state.slice117 ^ state.slice102;
        state.slice102 = state.slice25 | state.slice102;
        // slice117 = slice41 & ~(slice57 & slice41), which reduces to slice41 & ~slice57. slice155
        // and slice72 both receive slice33 & ~slice117. slice72 is then narrowed to slice3 with
        // those bits removed, and slice82 becomes slice117 ^ slice33.
        state.slice117 = state.slice41 & ~state.slice132;
        state.slice155 = state.slice33 & ~state.slice117;
        state.slice72 = state.slice33 & ~state.slice117;
        state.slice72 = state.slice3 & ~state.slice72;
        state.slice82 = state.slice117 ^ state.slice33;
        // slice100 becomes slice33 & slice41 & ~slice57, and slice99 becomes slice3 & ~slice100.
        // The incoming slice100 and slice99 were consumed by the slice82/slice72 chain above, so
        // that chain has to run before these writes.
        state.slice100 = state.slice41 & ~state.slice57;
        state.slice100 = state.slice33 & state.slice100;
        state.slice99 = state.slice3 & ~state.slice100;
        // slice119 first absorbs slice57 and feeds slice74 = slice49 | (slice119 ^ (slice25 |
        // slice119 | slice3)). After that, slice119 is reused as slice33 & slice57, and slice56
        // holds that term with slice3 bits cleared.
        state.slice119 = state.slice57 ^ state.slice119;
        state.slice74 = state.slice119 | state.slice3;
        state.slice74 = state.slice25 | state.slice74;
        state.slice74 = state.slice119 ^ state.slice74;
        state.slice74 = state.slice49 | state.slice74;
        state.slice119 = state.slice33 & state.slice57;
        state.slice56 = state.slice119 & ~state.slice3;
        // slice124 is first slice57 & ~slice41, which is XORed into slice154. slice124 then
        // becomes slice25 | (slice3 & slice154), using the updated slice154.
        state.slice124 = state.slice57 & ~state.slice41;
        state.slice154 = state.slice124 ^ state.slice154;
        state.slice124 = state.slice3 & state.slice154;
        state.slice124 = state.slice25 | state.slice124;
        state.slice138 = state.slice57 | state.slice41;
        state.slice66 = state.slice138 ^ state.slice66;
        state.slice72 = state.slice66 ^ state.slice72;
        state.slice102 = state.slice72 ^ state.slice102;
        state.slice99 = state.slice138 ^ state.slice99;
        state.slice99 = state.slice99 & ~state.slice25;
        // Their earlier values are already consumed, so slice72 and slice66 are reused: slice72 =
        // slice3 & ~slice57 and slice66 = slice57 ^ slice41. slice66 feeds most statements down to
        // the slice144 step.
        state.slice72 = state.slice3 & ~state.slice57;
        state.slice66 = state.slice57 ^ state.slice41;
        // The slice81 chain builds slice119 ^ (slice3 & ~(slice117 ^ (slice33 & slice66))). It
        // then removes slice25 bits, XORs slice56, ORs slice49 and XORs slice102. The result is
        // XORed into slice105, which later masks terms through AND-NOT and OR.
        state.slice81 = state.slice33 & state.slice66;
        state.slice81 = state.slice117 ^ state.slice81;
        state.slice81 = state.slice3 & ~state.slice81;
        state.slice81 = state.slice119 ^ state.slice81;
        state.slice81 = state.slice81 & ~state.slice25;
        state.slice81 = state.slice56 ^ state.slice81;
        state.slice81 = state.slice49 | state.slice81;
        state.slice81 = state.slice102 ^ state.slice81;
        state.slice105 = state.slice81 ^ state.slice105;
        state.slice143 = state.slice66 ^ state.slice143;
        state.slice143 = state.slice143 ^ state.slice3;
        // slice155 starts from slice33 & ~slice117, becomes slice82 ^ ((slice66 ^ slice155) &
        // ~slice3) and is XORed into slice106. It is then reused twice as scratch: first to add
        // slice82 ^ (slice3 & slice66) into slice99, then for the term that slice124 absorbs.
        state.slice155 = state.slice66 ^ state.slice155;
        state.slice155 = state.slice155 & ~state.slice3;
        state.slice155 = state.slice82 ^ state.slice155;
        state.slice106 = state.slice155 ^ state.slice106;
        state.slice155 = state.slice3 & state.slice66;
        state.slice155 = state.slice82 ^ state.slice155;
        state.slice99 = state.slice155 ^ state.slice99;
        // slice155 = slice154 ^ (((slice33 & slice66) ^ slice132) | slice3) is XORed into
        // slice124. Masking out slice49 and XORing slice106 gives the value XORed into slice0,
        // which later steps OR with or gate by.
        state.slice155 = state.slice33 & state.slice66;
        state.slice155 = state.slice132 ^ state.slice155;
        state.slice155 = state.slice155 | state.slice3;
        state.slice155 = state.slice154 ^ state.slice155;
        state.slice124 = state.slice155 ^ state.slice124;
        state.slice124 = state.slice124 & ~state.slice49;
        state.slice124 = state.slice106 ^ state.slice124;
        state.slice0 = state.slice124 ^ state.slice0;
        // slice124 is rebuilt from slice33 & ~slice66 through slice138, slice3, slice100, slice25
        // and slice143, then XORed into slice74. The combined slice74 goes into slice14, and no
        // other statement here writes slice14.
        state.slice124 = state.slice33 & ~state.slice66;
        state.slice124 = state.slice138 ^ state.slice124;
        state.slice124 = state.slice124 | state.slice3;
        state.slice124 = state.slice100 ^ state.slice124;
        state.slice124 = state.slice124 & ~state.slice25;
        state.slice124 = state.slice143 ^ state.slice124;
        state.slice74 = state.slice124 ^ state.slice74;
        state.slice14 = state.slice74 ^ state.slice14;
        // slice144 absorbs slice66. slice72, still slice3 & ~slice57, takes that value, ORs
        // slice25, XORs slice147, ORs slice49 and XORs slice99 before it is XORed into slice36.
        state.slice144 = state.slice66 ^ state.slice144;
        state.slice72 = state.slice144 ^ state.slice72;
        state.slice72 = state.slice25 | state.slice72;
        state.slice72 = state.slice147 ^ state.slice72;
        state.slice72 = state.slice72 | state.slice49;
        state.slice72 = state.slice99 ^ state.slice72;
        state.slice36 = state.slice72 ^ state.slice36;
        // slice72 = slice6 | slice36 uses the slice36 just updated. slice72 is not written again
        // until the slice59 term is XORed into it far below, so every statement in between sees
        // this value.
        state.slice72 = state.slice6 | state.slice36;
        // slice59 = slice18 ^ (slice130 | slice59) is XORed into slice48. The updated slice48 then
        // gates several slices through AND or AND-NOT with their own incoming values; for example,
        // slice70 becomes slice123 ^ (slice70 & slice48).
        state.slice59 = state.slice130 | state.slice59;
        state.slice59 = state.slice18 ^ state.slice59;
        state.slice48 = state.slice59 ^ state.slice48;
        state.slice70 = state.slice70 & state.slice48;
        state.slice70 = state.slice123 ^ state.slice70;
        state.slice150 = state.slice48 & ~state.slice150;
        state.slice150 = state.slice122 ^ state.slice150;
        state.slice150 = state.slice150 & ~state.slice86;
        state.slice131 = state.slice48 & ~state.slice131;
        state.slice131 = state.slice153 ^ state.slice131;
        // slice93 = slice70 ^ (slice86 | (slice114 ^ (slice48 & ~slice93))) is XORed into slice37.
        // From here on, slice37 gates most new terms, together with slice7 and the helper terms
        // prepared at the top.
        state.slice93 = state.slice48 & ~state.slice93;
        state.slice93 = state.slice114 ^ state.slice93;
        state.slice93 = state.slice86 | state.slice93;
        state.slice93 = state.slice70 ^ state.slice93;
        state.slice37 = state.slice93 ^ state.slice37;
        // slice93 is reused as slice7 & ~(slice157 ^ (slice37 | slice103)), where slice157 and
        // slice103 still hold their incoming values. It later takes slice158, is masked by slice61
        // and absorbs the slice140 term before being XORed into slice2.
        state.slice93 = state.slice37 | state.slice103;
        state.slice93 = state.slice157 ^ state.slice93;
        state.slice93 = state.slice7 & ~state.slice93;
        // slice141 was the XOR of slice45, slice29 and slice53. Adding slice37 makes it a
        // four-input parity, which becomes the base of the slice140 result below.
        state.slice141 = state.slice141 ^ state.slice37;
        // slice157 becomes slice140 ^ (slice37 & ~slice146), with slice140 still slice139 &
        // slice53. slice70 is then slice61 & ~((slice157 & slice7) ^ slice157): slice61 with the
        // bits of slice157 & ~slice7 removed.
        state.slice157 = state.slice37 & ~state.slice146;
        state.slice157 = state.slice140 ^ state.slice157;
        state.slice70 = state.slice157 & state.slice7;
        state.slice70 = state.slice157 ^ state.slice70;
        state.slice70 = state.slice61 & ~state.slice70;
        state.slice112 = state.slice37 | state.slice112;
        state.slice112 = state.slice77 ^ state.slice112;
        state.slice112 = state.slice7 & state.slice112;
        state.slice159 = state.slice159 & ~state.slice37;
        state.slice159 = state.slice89 ^ state.slice159;
        state.slice159 = state.slice7 & ~state.slice159;
        state.slice118 = state.slice37 & ~state.slice118;
        state.slice118 = state.slice146 ^ state.slice118;
        state.slice159 = state.slice118 ^ state.slice159;
        state.slice158 = state.slice158 & ~state.slice37;
        state.slice158 = state.slice53 ^ state.slice158;
        state.slice93 = state.slice158 ^ state.slice93;
        state.slice93 = state.slice61 & state.slice93;
        // slice140 becomes slice139 ^ (slice139 & slice53 & ~slice37). Example: slice139=1,
        // slice53=1 and slice37=0 give 1 ^ 1 = 0, while slice37=1 gives 1 ^ 0 = 1. Next, slice140
        // becomes slice7 with those bits cleared, and that value is XORed with the parity in
        // slice141.
        state.slice140 = state.slice140 & ~state.slice37;
        state.slice140 = state.slice139 ^ state.slice140;
        state.slice140 = state.slice7 & ~state.slice140;
        state.slice140 = state.slice141 ^ state.slice140;
        state.slice93 = state.slice140 ^ state.slice93;
        // slice2 absorbs slice93. The next lines put slice135 | slice2 into slice93, slice140 and
        // slice158, and slice135 & ~slice2 into slice141. slice118 gets (slice2 | slice135) ^
        // slice135, which equals slice2 & ~slice135; for example, slice2=1 and slice135=1 give 1 ^
        // 1 = 0.
        state.slice2 = state.slice93 ^ state.slice2;
        state.slice93 = state.slice135 | state.slice2;
        state.slice140 = state.slice135 | state.slice2;
        state.slice141 = state.slice135 & ~state.slice2;
        state.slice158 = state.slice135 | state.slice2;
        state.slice118 = state.slice2 | state.slice135;
        state.slice118 = state.slice135 ^ state.slice118;
        // slice103 is first overwritten here, after the statements that read its incoming value,
        // as slice149 ^ (slice37 | slice103). slice149 already includes the flip applied at the
        // start.
        state.slice103 = state.slice37 | state.slice103;
        state.slice103 = state.slice149 ^ state.slice103;
        state.slice67 = state.slice37 | state.slice67;
        state.slice67 = state.slice146 ^ state.slice67;
        state.slice112 = state.slice67 ^ state.slice112;
        state.slice67 = state.slice21 & ~state.slice37;
        state.slice146 = state.slice146 & ~state.slice37;
        state.slice146 = state.slice164 ^ state.slice146;
        // From here, slice37, slice5, slice21 and slice29 combine. slice149 and slice89 both start
        // as slice21 & (slice37 | slice5). slice164 narrows to slice37 & ~slice5, so slice149
        // becomes slice29 & ~((slice37 & ~slice5) ^ (slice21 & (slice37 | slice5))).
        state.slice164 = state.slice37 | state.slice5;
        state.slice149 = state.slice21 & state.slice164;
        state.slice89 = state.slice21 & state.slice164;
        state.slice164 = state.slice164 & ~state.slice5;
        state.slice149 = state.slice164 ^ state.slice149;
        state.slice149 = state.slice29 & ~state.slice149;
        state.slice164 = state.slice21 & ~state.slice37;
        state.slice157 = state.slice21 & state.slice37;
        // slice114 = slice5 & ~slice37 feeds slice89 = slice114 ^ (slice21 & (slice37 | slice5)).
        // That value is XORed into slice101, which is then masked with slice84. slice114
        // afterwards becomes slice5 ^ (slice21 & slice114).
        state.slice114 = state.slice5 & ~state.slice37;
        state.slice89 = state.slice114 ^ state.slice89;
        state.slice101 = state.slice89 ^ state.slice101;
        state.slice101 = state.slice84 & state.slice101;
        state.slice114 = state.slice21 & state.slice114;
        state.slice114 = state.slice5 ^ state.slice114;
        // slice89 is reset to slice37 & slice5 and read several times. It is later replaced by
        // slice5 & ~slice89, which reduces to slice5 & ~slice37; for example, slice5=1 and
        // slice37=1 give 1 & ~1 = 0.
        state.slice89 = state.slice37 & state.slice5;
        state.slice157 = state.slice89 ^ state.slice157;
        state.slice157 = state.slice29 & ~state.slice157;
        state.slice157 = state.slice114 ^ state.slice157;
        state.slice153 = state.slice21 & state.slice89;
        state.slice153 = state.slice29 & ~state.slice153;
        state.slice153 = state.slice120 ^ state.slice153;
        state.slice101 = state.slice153 ^ state.slice101;
        // slice153 = slice101 | slice121 must read slice101 before the next line overwrites it
        // with slice121 & slice101.
        state.slice153 = state.slice101 | state.slice121;
        state.slice101 = state.slice121 & state.slice101;
        state.slice120 = state.slice21 & ~state.slice89;
        state.slice120 = state.slice29 & ~state.slice120;
        state.slice122 = state.slice21 & ~state.slice89;
        state.slice122 = state.slice37 ^ state.slice122;
        state.slice96 = state.slice122 ^ state.slice96;
        state.slice96 = state.slice84 & ~state.slice96;
        state.slice164 = state.slice89 ^ state.slice164;
        state.slice122 = state.slice29 & state.slice164;
        state.slice122 = state.slice114 ^ state.slice122;
        state.slice122 = state.slice84 & ~state.slice122;
        state.slice164 = state.slice29 & state.slice164;
        state.slice89 = state.slice5 & ~state.slice89;
        state.slice67 = state.slice89 ^ state.slice67;
        state.slice164 = state.slice67 ^ state.slice164;
        state.slice164 = state.slice84 & ~state.slice164;
        state.slice164 = state.slice157 ^ state.slice164;
        state.slice89 = state.slice21 & ~state.slice89;
        state.slice89 = state.slice37 ^ state.slice89;
        state.slice149 = state.slice89 ^ state.slice149;
        state.slice96 = state.slice149 ^ state.slice96;
        // slice149 must read slice96 | slice121 before slice96 is narrowed to slice121 & slice96
        // two lines later. slice149 ends as slice164 ^ (slice96 | slice121) ^ slice48. slice96
        // ends as slice164 ^ (slice121 & slice96) and is XORed into slice34.
        state.slice149 = state.slice96 | state.slice121;
        state.slice149 = state.slice164 ^ state.slice149;
        state.slice149 = state.slice149 ^ state.slice48;
        state.slice158 = state.slice149 & ~state.slice158;
        state.slice96 = state.slice121 & state.slice96;
        state.slice96 = state.slice164 ^ state.slice96;
        state.slice34 = state.slice96 ^ state.slice34;
        state.slice96 = state.slice118 & ~state.slice34;
        state.slice120 = state.slice89 ^ state.slice120;
        state.slice122 = state.slice120 ^ state.slice122;
        state.slice101 = state.slice122 ^ state.slice101;
        state.slice52 = state.slice101 ^ state.slice52;
        state.slice153 = state.slice122 ^ state.slice153;
        state.slice62 = state.slice153 ^ state.slice62;
        // slice153 = slice0 ^ (slice62 & ~slice0) equals slice0 | slice62. If slice0 is 1, the
        // AND-NOT term is 0 and the result is 1; if slice0 is 0, the result is slice62. slice122
        // takes slice62 & slice0.
        state.slice153 = state.slice62 & ~state.slice0;
        state.slice153 = state.slice0 ^ state.slice153;
        state.slice122 = state.slice62 & state.slice0;
        // slice88 still holds slice45 ^ slice29 from the top. The chain gives slice146 ^ (slice7 &
        // ~(slice129 ^ (slice37 | slice88))), which joins slice70 and is XORed into slice22.
        state.slice88 = state.slice37 | state.slice88;
        state.slice88 = state.slice129 ^ state.slice88;
        state.slice88 = state.slice7 & ~state.slice88;
        state.slice88 = state.slice146 ^ state.slice88;
        state.slice70 = state.slice88 ^ state.slice70;
        state.slice22 = state.slice70 ^ state.slice22;
        state.slice98 = state.slice37 | state.slice98;
        state.slice98 = state.slice77 ^ state.slice98;
        state.slice98 = state.slice7 & ~state.slice98;
        state.slice98 = state.slice104 ^ state.slice98;
        state.slice98 = state.slice61 & ~state.slice98;
        state.slice98 = state.slice112 ^ state.slice98;
        state.slice4 = state.slice98 ^ state.slice4;
        // Right after slice4 is updated, these lines pair it with slice20. slice98 = slice4 &
        // slice20. slice112 and slice70 both equal slice20 & ~slice4. slice104 and slice101 both
        // equal slice4 & ~slice20. slice146 = slice4 ^ slice20. slice77 and slice88 bring in
        // slice36. Example: slice4=1 and slice20=0 set slice104 and slice101 to 1 and slice112 to
        // 0.
        state.slice98 = state.slice4 & state.slice20;
        state.slice112 = state.slice20 & ~state.slice98;
        state.slice104 = state.slice4 & ~state.slice20;
        state.slice77 = state.slice104 & ~state.slice36;
        state.slice70 = state.slice20 & ~state.slice4;
        state.slice88 = state.slice36 & state.slice70;
        state.slice146 = state.slice4 ^ state.slice20;
        state.slice129 = state.slice20 | state.slice4;
        state.slice101 = state.slice129 & ~state.slice20;
        // slice139, still slice45 & slice29, is ORed with slice37 and XORed with the incoming
        // slice113. It is then masked by slice7 and slice61 around slice103 and slice159, and the
        // result is XORed into slice16.
        state.slice139 = state.slice37 | state.slice139;
        state.slice139 = state.slice113 ^ state.slice139;
        state.slice139 = state.slice139 & state.slice7;
        state.slice139 = state.slice103 ^ state.slice139;
        state.slice139 = state.slice139 & state.slice61;
        state.slice139 = state.slice159 ^ state.slice139;
        state.slice16 = state.slice139 ^ state.slice16;
        // slice107 and slice111 combine their incoming values with slice48, as slice115 does
        // further down. The slice111 term joins slice150 and is XORed into slice15. With slice39,
        // slice61 and slice31, slice15 drives the statements down to the slice32 update.
        state.slice107 = state.slice48 & ~state.slice107;
        state.slice107 = state.slice13 ^ state.slice107;
        state.slice107 = state.slice86 | state.slice107;
        state.slice111 = state.slice48 & state.slice111;
        state.slice111 = state.slice110 ^ state.slice111;
        state.slice150 = state.slice111 ^ state.slice150;
        state.slice15 = state.slice150 ^ state.slice15;
        // slice150 is reused as slice15 ^ slice39. slice111 = slice151 ^ (slice150 & slice31),
        // with slice151 still its incoming value, is XORed into slice71.
        state.slice150 = state.slice15 ^ state.slice39;
        state.slice111 = state.slice150 & state.slice31;
        state.slice111 = state.slice151 ^ state.slice111;
        state.slice71 = state.slice111 ^ state.slice71;
        // slice111 = slice15 & ~slice61 seeds slice151 = (slice61 | slice111) & ~slice39. It also
        // seeds slice110 = slice111 ^ (slice111 & ~slice39), which equals slice111 & slice39
        // before the slice31 mask, and slice13 = slice31 & (slice111 ^ slice39). Example:
        // slice111=1 and slice39=1 make slice110 = 1 ^ 0 = 1.
        state.slice111 = state.slice15 & ~state.slice61;
        state.slice151 = state.slice61 | state.slice111;
        state.slice151 = state.slice151 & ~state.slice39;
        state.slice110 = state.slice111 & ~state.slice39;
        state.slice110 = state.slice111 ^ state.slice110;
        state.slice110 = state.slice110 & state.slice31;
        state.slice13 = state.slice111 ^ state.slice39;
        state.slice13 = state.slice31 & state.slice13;
        // slice111 becomes slice39 | (slice15 & ~slice61) and stays untouched until the slice142
        // term is XORed into it further down.
        state.slice111 = state.slice39 | state.slice111;
        state.slice139 = state.slice15 ^ state.slice61;
        state.slice136 = state.slice139 ^ state.slice136;
        // slice159 = slice15 & ~slice39 first feeds slice68 = (slice159 ^ slice68) & ~slice23. The
        // same term is then formed again and widened through slice139, slice31, slice151 and
        // slice23.
        state.slice159 = state.slice15 & ~state.slice39;
        state.slice68 = state.slice159 ^ state.slice68;
        state.slice68 = state.slice68 & ~state.slice23;
        state.slice159 = state.slice15 & ~state.slice39;
        state.slice159 = state.slice139 ^ state.slice159;
        state.slice159 = state.slice159 & state.slice31;
        state.slice159 = state.slice151 ^ state.slice159;
        state.slice159 = state.slice23 | state.slice159;
        // slice151 = slice15 | slice61 drives slice103 = (slice15 ^ slice39) ^ (slice31 &
        // ~slice151), which is XORed into slice79. slice151 then becomes slice15 ^ (slice39 |
        // slice15 | slice61), which equals (slice39 | slice61) & ~slice15.
        state.slice151 = state.slice15 | state.slice61;
        state.slice103 = state.slice31 & ~state.slice151;
        state.slice103 = state.slice150 ^ state.slice103;
        state.slice79 = state.slice103 ^ state.slice79;
        state.slice151 = state.slice39 | state.slice151;
        state.slice151 = state.slice15 ^ state.slice151;
        // slice103 = slice61 & ~slice15, so slice150 = slice61 & ~slice103 reduces to slice61 &
        // slice15. For example, slice61=1 and slice15=0 give slice103=1 and slice150=0. The chain
        // then ORs slice39, XORs slice103, masks with slice31 and XORs slice15 ^ slice61 before
        // folding into slice160.
        state.slice103 = state.slice61 & ~state.slice15;
        state.slice150 = state.slice61 & ~state.slice103;
        state.slice150 = state.slice39 | state.slice150;
        state.slice150 = state.slice103 ^ state.slice150;
        state.slice150 = state.slice31 & state.slice150;
        state.slice150 = state.slice139 ^ state.slice150;
        state.slice160 = state.slice150 ^ state.slice160;
        state.slice76 = state.slice103 ^ state.slice76;
        state.slice76 = state.slice76 & ~state.slice23;
        state.slice76 = state.slice110 ^ state.slice76;
        state.slice76 = state.slice7 & ~state.slice76;
        state.slice76 = state.slice79 ^ state.slice76;
        state.slice32 = state.slice76 ^ state.slice32;
        // With slice32 updated, these lines pair it with slice16 and slice0. slice76 = slice32 &
        // ~slice16. slice79 and slice150 both equal slice32 & slice16. slice113 and slice89 both
        // equal slice16 | slice32. slice120 = slice16 & ~slice32 and slice164 = slice16 ^ slice32.
        // slice110, slice139 and slice157 bring in slice0.
        state.slice76 = state.slice32 & ~state.slice16;
        state.slice79 = state.slice32 & ~state.slice76;
        state.slice110 = state.slice0 | state.slice32;
        state.slice150 = state.slice32 & state.slice16;
        state.slice139 = state.slice150 & state.slice0;
        state.slice113 = state.slice16 | state.slice32;
        state.slice120 = state.slice16 & ~state.slice32;
        state.slice89 = state.slice120 | state.slice32;
        state.slice164 = state.slice16 ^ state.slice32;
        state.slice157 = state.slice0 | state.slice164;
        state.slice103 = state.slice39 | state.slice103;
        state.slice13 = state.slice103 ^ state.slice13;
        state.slice142 = state.slice13 ^ state.slice142;
        state.slice142 = state.slice7 & state.slice142;
        state.slice142 = state.slice160 ^ state.slice142;
        state.slice50 = state.slice142 ^ state.slice50;
        // slice142 = slice15 & slice61 is XORed into slice111. slice128 ^ (slice31 | slice111),
        // with slice128 still incoming, is XORed into slice94, gated by slice7, XORed with slice71
        // and finally folded into slice28.
        state.slice142 = state.slice15 & state.slice61;
        state.slice111 = state.slice142 ^ state.slice111;
        state.slice111 = state.slice31 | state.slice111;
        state.slice111 = state.slice128 ^ state.slice111;
        state.slice94 = state.slice111 ^ state.slice94;
        state.slice94 = state.slice94 & state.slice7;
        state.slice94 = state.slice71 ^ state.slice94;
        state.slice28 = state.slice94 ^ state.slice28;
        // With slice28 updated, these lines pair it with slice6 and slice36. slice94 = slice36 &
        // ~(slice28 | slice6), slice71 = slice28 | slice36 and slice111 = slice28 | slice6.
        // slice128, slice160 and slice13 hold slice6 & ~slice28; the first two also have slice36
        // bits cleared.
        state.slice94 = state.slice28 | state.slice6;
        state.slice94 = state.slice36 & ~state.slice94;
        state.slice71 = state.slice28 | state.slice36;
        state.slice111 = state.slice28 | state.slice6;
        state.slice128 = state.slice6 & ~state.slice28;
        state.slice160 = state.slice128 & ~state.slice36;
        state.slice128 = state.slice128 & ~state.slice36;
        state.slice13 = state.slice6 & ~state.slice28;
        state.slice142 = state.slice142 & ~state.slice39;
        state.slice103 = state.slice142 & state.slice31;
        state.slice103 = state.slice136 ^ state.slice103;
        state.slice68 = state.slice103 ^ state.slice68;
        state.slice68 = state.slice7 & ~state.slice68;
        state.slice142 = state.slice31 & ~state.slice142;
        state.slice142 = state.slice151 ^ state.slice142;
        state.slice159 = state.slice142 ^ state.slice159;
        state.slice68 = state.slice159 ^ state.slice68;
        state.slice54 = state.slice68 ^ state.slice54;
        state.slice68 = state.slice54 & ~state.slice0;
        // slice115 = slice95 ^ (slice48 & ~slice115) joins slice107 and is XORed into slice19.
        // slice48 still holds the value it got from slice59.
        state.slice115 = state.slice48 & ~state.slice115;
        state.slice115 = state.slice95 ^ state.slice115;
        state.slice107 = state.slice115 ^ state.slice107;
        state.slice19 = state.slice107 ^ state.slice19;
        // The updated slice19 gates a block together with slice3, slice11, slice35, slice91,
        // slice92, slice116, slice125 and slice134, with slice57 and slice27 acting as masks late
        // in the chains. The block updates slice108, slice161, slice75, slice42 and slice38.
        state.slice107 = state.slice3 & ~state.slice19;
        state.slice107 = state.slice134 ^ state.slice107;
        state.slice107 = state.slice107 & ~state.slice11;
        state.slice162 = state.slice19 | state.slice162;
        state.slice162 = state.slice91 ^ state.slice162;
        state.slice162 = state.slice162 ^ state.slice11;
        state.slice115 = state.slice92 & ~state.slice19;
        state.slice115 = state.slice116 ^ state.slice115;
        state.slice95 = state.slice19 | state.slice91;
        state.slice95 = state.slice3 ^ state.slice95;
        state.slice108 = state.slice95 ^ state.slice108;
        state.slice95 = state.slice35 & ~state.slice19;
        state.slice95 = state.slice92 ^ state.slice95;
        state.slice95 = state.slice95 & state.slice11;
        state.slice159 = state.slice19 | state.slice35;
        state.slice159 = state.slice91 ^ state.slice159;
        state.slice159 = state.slice11 | state.slice159;
        state.slice142 = state.slice19 | state.slice35;
        state.slice151 = state.slice116 ^ state.slice19;
        state.slice151 = state.slice11 & ~state.slice151;
        state.slice151 = state.slice142 ^ state.slice151;
        state.slice151 = state.slice57 | state.slice151;
        state.slice142 = state.slice3 & ~state.slice19;
        state.slice142 = state.slice11 | state.slice142;
        // slice103 = slice134 ^ (slice134 & ~slice19) reduces to slice134 & slice19; for example,
        // slice134=1 and slice19=0 give 1 ^ 1 = 0. slice126, slice107, slice95 and slice161 share
        // this value before slice103 is rebuilt from slice11 | slice19.
        state.slice103 = state.slice134 & ~state.slice19;
        state.slice103 = state.slice134 ^ state.slice103;
        state.slice126 = state.slice103 ^ state.slice126;
        state.slice126 = state.slice57 | state.slice126;
        state.slice107 = state.slice103 ^ state.slice107;
        state.slice107 = state.slice57 | state.slice107;
        state.slice95 = state.slice103 ^ state.slice95;
        state.slice95 = state.slice95 & ~state.slice57;
        state.slice95 = state.slice19 ^ state.slice95;
        state.slice95 = state.slice27 & ~state.slice95;
        state.slice161 = state.slice103 ^ state.slice161;
        state.slice103 = state.slice11 | state.slice19;
        state.slice151 = state.slice103 ^ state.slice151;
        state.slice151 = state.slice27 & ~state.slice151;
        state.slice103 = state.slice116 & ~state.slice19;
        state.slice103 = state.slice35 ^ state.slice103;
        state.slice103 = state.slice103 & state.slice11;
        state.slice103 = state.slice35 ^ state.slice103;
        state.slice103 = state.slice57 | state.slice103;
        state.slice136 = state.slice19 | state.slice91;
        // slice134 is narrowed to slice134 & ~slice19 only after slice107 and slice103 have read
        // its incoming value. It then becomes slice92 ^ that and feeds slice75 = slice162 ^
        // ((slice134 ^ slice75) & ~slice57).
        state.slice134 = state.slice134 & ~state.slice19;
        state.slice134 = state.slice92 ^ state.slice134;
        state.slice75 = state.slice134 ^ state.slice75;
        state.slice75 = state.slice75 & ~state.slice57;
        state.slice75 = state.slice162 ^ state.slice75;
        state.slice162 = state.slice125 & ~state.slice19;
        state.slice162 = state.slice3 ^ state.slice162;
        state.slice162 = state.slice162 & state.slice11;
        state.slice162 = state.slice136 ^ state.slice162;
        state.slice126 = state.slice162 ^ state.slice126;
        // slice116 is rewritten only after slice115, slice151 and slice103 have read its incoming
        // value; it becomes slice91 ^ (slice116 & ~slice19). slice91 is then reused as slice115 ^
        // (slice11 & ~slice116).
        state.slice116 = state.slice116 & ~state.slice19;
        state.slice116 = state.slice91 ^ state.slice116;
        state.slice91 = state.slice11 & ~state.slice116;
        state.slice91 = state.slice115 ^ state.slice91;
        // slice103, slice151 and slice91 combine into the value XORed into slice42. slice142,
        // slice107 and slice95 combine into the value XORed into slice38. The statements further
        // down read both.
        state.slice103 = state.slice91 ^ state.slice103;
        state.slice151 = state.slice103 ^ state.slice151;
        state.slice42 = state.slice151 ^ state.slice42;
        state.slice142 = state.slice116 ^ state.slice142;
        state.slice107 = state.slice142 ^ state.slice107;
        state.slice95 = state.slice107 ^ state.slice95;
        state.slice38 = state.slice95 ^ state.slice38;
        // slice163 = slice125 ^ (slice19 | slice163) reads slice125 before slice125 is reused
        // below as slice2 ^ slice24. The slice159 chain adds slice57, slice161, slice27 and
        // slice126 and is XORed into slice24.
        state.slice163 = state.slice19 | state.slice163;
        state.slice163 = state.slice125 ^ state.slice163;
        state.slice159 = state.slice163 ^ state.slice159;
        state.slice159 = state.slice159 & ~state.slice57;
        state.slice159 = state.slice161 ^ state.slice159;
        state.slice159 = state.slice27 & ~state.slice159;
        state.slice159 = state.slice126 ^ state.slice159;
        state.slice24 = state.slice159 ^ state.slice24;
        // Once slice24 is updated, the following statements combine it with slice2, slice135,
        // slice149, slice32 and slice0. The values left in slice158, slice89, slice93, slice95,
        // slice136, slice140, slice107, slice151, slice157 and slice120 are read again when
        // slice40 and slice8 are updated.
        state.slice159 = state.slice2 | state.slice24;
        state.slice93 = state.slice159 ^ state.slice93;
        state.slice158 = state.slice93 ^ state.slice158;
        state.slice158 = state.slice32 & ~state.slice158;
        state.slice159 = state.slice135 | state.slice159;
        state.slice159 = state.slice149 | state.slice159;
        state.slice89 = state.slice24 & state.slice89;
        state.slice89 = state.slice32 ^ state.slice89;
        state.slice126 = state.slice135 | state.slice24;
        state.slice161 = state.slice24 & state.slice120;
        // slice125 = slice2 ^ slice24 seeds slice95 = slice149 | slice125, slice107 = slice2 ^
        // (slice125 & ~slice135), slice142 = slice125 ^ slice135 and slice116 = slice125 &
        // ~slice135.
        state.slice125 = state.slice2 ^ state.slice24;
        state.slice95 = state.slice149 | state.slice125;
        state.slice107 = state.slice125 & ~state.slice135;
        state.slice107 = state.slice2 ^ state.slice107;
        state.slice142 = state.slice125 ^ state.slice135;
        state.slice116 = state.slice125 & ~state.slice135;
        state.slice151 = state.slice24 & state.slice32;
        state.slice151 = state.slice0 | state.slice151;
        state.slice151 = state.slice89 ^ state.slice151;
        // slice89 = slice2 & ~slice24. slice103 clears slice135 and slice149 bits from it, and
        // slice91 = slice89 | slice24 equals slice2 | slice24.
        state.slice89 = state.slice2 & ~state.slice24;
        state.slice103 = state.slice89 & ~state.slice135;
        state.slice103 = state.slice103 & ~state.slice149;
        state.slice159 = state.slice89 ^ state.slice159;
        state.slice159 = state.slice32 & ~state.slice159;
        state.slice91 = state.slice89 | state.slice24;
        state.slice115 = state.slice91 ^ state.slice135;
        state.slice103 = state.slice115 ^ state.slice103;
        state.slice89 = state.slice89 & ~state.slice149;
        state.slice89 = state.slice93 ^ state.slice89;
        state.slice89 = state.slice32 & state.slice89;
        state.slice89 = state.slice103 ^ state.slice89;
        // slice103 = slice24 & slice2, so slice115 = slice103 ^ (slice103 & ~slice135) reduces to
        // slice24 & slice2 & slice135. Example: all three bits 1 give 1 ^ 0 = 1; with slice135=0
        // they give 1 ^ 1 = 0.
        state.slice103 = state.slice24 & state.slice2;
        state.slice93 = state.slice103 & ~state.slice149;
        state.slice93 = state.slice107 ^ state.slice93;
        state.slice93 = state.slice32 & ~state.slice93;
        state.slice115 = state.slice103 & ~state.slice135;
        state.slice115 = state.slice103 ^ state.slice115;
        state.slice95 = state.slice115 ^ state.slice95;
        state.slice95 = state.slice32 & ~state.slice95;
        state.slice115 = state.slice115 & ~state.slice149;
        state.slice115 = state.slice126 ^ state.slice115;
        state.slice93 = state.slice115 ^ state.slice93;
        state.slice103 = state.slice149 | state.slice103;
        state.slice103 = state.slice142 ^ state.slice103;
        state.slice159 = state.slice103 ^ state.slice159;
        state.slice103 = state.slice164 ^ state.slice24;
        state.slice142 = state.slice24 & ~state.slice120;
        state.slice142 = state.slice150 ^ state.slice142;
        state.slice115 = state.slice24 & state.slice150;
        state.slice157 = state.slice115 ^ state.slice157;
        state.slice115 = state.slice24 & ~state.slice135;
        state.slice140 = state.slice24 ^ state.slice140;
        state.slice126 = state.slice149 & ~state.slice140;
        state.slice126 = state.slice107 ^ state.slice126;
        state.slice95 = state.slice126 ^ state.slice95;
        state.slice126 = state.slice24 & ~state.slice164;
        state.slice126 = state.slice164 ^ state.slice126;
        state.slice113 = state.slice24 & ~state.slice113;
        state.slice113 = state.slice120 ^ state.slice113;
        // slice107 = slice24 & ~slice2, so slice162 = slice24 & ~slice107 reduces to slice24 &
        // slice2. slice24=1 and slice2=0 give slice107=1 and slice162=0, while slice24=1 and
        // slice2=1 give slice162=1.
        state.slice107 = state.slice24 & ~state.slice2;
        state.slice162 = state.slice24 & ~state.slice107;
        state.slice136 = state.slice135 | state.slice162;
        state.slice136 = state.slice125 ^ state.slice136;
        state.slice136 = state.slice136 & ~state.slice149;
        state.slice136 = state.slice140 ^ state.slice136;
        state.slice158 = state.slice136 ^ state.slice158;
        state.slice116 = state.slice162 ^ state.slice116;
        state.slice115 = state.slice162 ^ state.slice115;
        // slice162 is rebuilt as slice107 ^ (slice107 & ~slice135), which is slice107 & slice135.
        // Below, slice140 = slice107 ^ (slice135 | slice107) equals slice135 & ~slice107 before
        // slice149 is taken with those bits removed.
        state.slice162 = state.slice107 & ~state.slice135;
        state.slice162 = state.slice107 ^ state.slice162;
        state.slice136 = state.slice32 & ~state.slice162;
        state.slice140 = state.slice135 | state.slice107;
        state.slice140 = state.slice107 ^ state.slice140;
        state.slice140 = state.slice149 & ~state.slice140;
        state.slice140 = state.slice125 ^ state.slice140;
        state.slice136 = state.slice140 ^ state.slice136;
        state.slice140 = state.slice149 | state.slice107;
        state.slice140 = state.slice115 ^ state.slice140;
        state.slice140 = state.slice32 & state.slice140;
        state.slice140 = state.slice162 ^ state.slice140;
        state.slice107 = state.slice135 | state.slice107;
        state.slice107 = state.slice91 ^ state.slice107;
        state.slice107 = state.slice149 | state.slice107;
        state.slice107 = state.slice116 ^ state.slice107;
        state.slice107 = state.slice107 ^ state.slice32;
        // These lines reuse the slice32/slice16 terms set earlier: slice76, slice79, slice120,
        // slice164, slice150 and slice113. Each is combined with slice24 and ORed or ANDed with
        // slice0 to form the slice116, slice91, slice113, slice79, slice161, slice164, slice142,
        // slice120 and slice150 values that slice8 later gates.
        state.slice116 = state.slice24 & ~state.slice76;
        state.slice116 = state.slice79 ^ state.slice116;
        state.slice91 = state.slice0 | state.slice116;
        state.slice91 = state.slice113 ^ state.slice91;
        state.slice116 = state.slice0 | state.slice116;
        state.slice116 = state.slice76 ^ state.slice116;
        state.slice113 = state.slice24 & ~state.slice32;
        state.slice113 = state.slice120 ^ state.slice113;
        state.slice113 = state.slice0 | state.slice113;
        state.slice113 = state.slice142 ^ state.slice113;
        state.slice79 = state.slice24 & ~state.slice79;
        state.slice79 = state.slice164 ^ state.slice79;
        state.slice79 = state.slice0 | state.slice79;
        state.slice79 = state.slice161 ^ state.slice79;
        // slice161 = slice32 ^ (slice24 & ~slice32) equals slice32 | slice24; for example,
        // slice32=0 and slice24=1 give 0 ^ 1 = 1. slice164 keeps those bits where slice0 is 0 and
        // XORs slice24, and slice161 is then ORed with slice0.
        state.slice161 = state.slice24 & ~state.slice32;
        state.slice161 = state.slice32 ^ state.slice161;
        state.slice164 = state.slice161 & ~state.slice0;
        state.slice164 = state.slice24 ^ state.slice164;
        state.slice161 = state.slice0 | state.slice161;
        state.slice76 = state.slice24 & state.slice76;
        state.slice76 = state.slice32 ^ state.slice76;
        state.slice161 = state.slice76 ^ state.slice161;
        state.slice142 = state.slice0 | state.slice76;
        state.slice142 = state.slice103 ^ state.slice142;
        state.slice120 = state.slice24 & ~state.slice32;
        state.slice120 = state.slice0 | state.slice120;
        state.slice120 = state.slice126 ^ state.slice120;
        state.slice150 = state.slice24 & state.slice150;
        state.slice150 = state.slice16 ^ state.slice150;
        state.slice150 = state.slice0 & state.slice150;
        state.slice150 = state.slice103 ^ state.slice150;
        // slice87 = slice75 ^ (slice27 & (slice108 ^ (slice57 | (slice163 ^ slice87)))) updates
        // slice44, which the next lines pair with slice6, slice28 and slice36.
        state.slice87 = state.slice163 ^ state.slice87;
        state.slice87 = state.slice57 | state.slice87;
        state.slice87 = state.slice108 ^ state.slice87;
        state.slice87 = state.slice87 & state.slice27;
        state.slice87 = state.slice75 ^ state.slice87;
        state.slice44 = state.slice87 ^ state.slice44;
        // slice87 = slice44 & ~slice6 and slice75 = slice6 & ~slice44. slice108 = slice75 ^
        // (slice75 & ~slice28) reduces to slice75 & slice28 before slice36 is cleared. slice75
        // then becomes slice87 ^ (slice75 & ~slice28), and that value with slice36 cleared goes
        // into both slice163 and slice75.
        state.slice87 = state.slice44 & ~state.slice6;
        state.slice75 = state.slice6 & ~state.slice44;
        state.slice108 = state.slice75 & ~state.slice28;
        state.slice108 = state.slice75 ^ state.slice108;
        state.slice108 = state.slice108 & ~state.slice36;
        state.slice75 = state.slice75 & ~state.slice28;
        state.slice75 = state.slice87 ^ state.slice75;
        state.slice163 = state.slice75 & ~state.slice36;
        state.slice75 = state.slice75 & ~state.slice36;
        state.slice103 = state.slice44 ^ state.slice6;
        state.slice126 = state.slice103 & ~state.slice28;
        // slice162 = slice44 & slice6, so slice115 = slice6 & ~slice162 equals slice6 & ~slice44.
        // slice115 is folded into slice71, slice125 and slice111, and slice162 into slice13 and
        // then slice160.
        state.slice162 = state.slice44 & state.slice6;
        state.slice115 = state.slice6 & ~state.slice162;
        state.slice71 = state.slice115 ^ state.slice71;
        state.slice125 = state.slice28 | state.slice115;
        state.slice125 = state.slice87 ^ state.slice125;
        state.slice125 = state.slice125 ^ state.slice36;
        state.slice111 = state.slice115 ^ state.slice111;
        state.slice134 = state.slice111 & ~state.slice36;
        state.slice75 = state.slice111 ^ state.slice75;
        state.slice13 = state.slice162 ^ state.slice13;
        state.slice160 = state.slice13 ^ state.slice160;
        state.slice92 = state.slice162 & ~state.slice28;
        state.slice92 = state.slice92 & ~state.slice36;
        state.slice92 = state.slice115 ^ state.slice92;
        state.slice115 = state.slice28 | state.slice162;
        // slice67 = slice6 | slice44. slice123 = slice67 ^ (slice28 | slice67) reduces to slice28
        // & ~slice67 before it is XORed with slice36; for example, slice28=1 and slice67=0 give 0
        // ^ 1 = 1.
        state.slice67 = state.slice6 | state.slice44;
        state.slice114 = state.slice67 & ~state.slice28;
        state.slice123 = state.slice28 | state.slice67;
        state.slice123 = state.slice67 ^ state.slice123;
        state.slice123 = state.slice123 ^ state.slice36;
        state.slice59 = state.slice28 | state.slice67;
        state.slice59 = state.slice87 ^ state.slice59;
        // slice72 still holds slice6 | slice36, so here it absorbs slice87 ^ (slice28 | slice67).
        state.slice72 = state.slice59 ^ state.slice72;
        state.slice59 = state.slice67 & ~state.slice28;
        state.slice59 = state.slice162 ^ state.slice59;
        state.slice59 = state.slice59 & ~state.slice36;
        state.slice87 = state.slice67 & ~state.slice6;
        state.slice163 = state.slice87 ^ state.slice163;
        state.slice126 = state.slice87 ^ state.slice126;
        state.slice128 = state.slice126 ^ state.slice128;
        state.slice126 = state.slice36 & ~state.slice126;
        state.slice126 = state.slice111 ^ state.slice126;
        state.slice111 = state.slice28 | state.slice87;
        state.slice111 = state.slice162 ^ state.slice111;
        state.slice134 = state.slice111 ^ state.slice134;
        state.slice114 = state.slice87 ^ state.slice114;
        state.slice114 = state.slice36 | state.slice114;
        state.slice114 = state.slice13 ^ state.slice114;
        state.slice67 = state.slice28 | state.slice67;
        state.slice67 = state.slice103 ^ state.slice67;
        state.slice59 = state.slice67 ^ state.slice59;
        // slice48 = slice69 ^ (slice78 & slice48) reads the incoming slice69 and slice78 before
        // both are reused below. slice86 = slice131 ^ (slice48 | slice86), with slice131 as set by
        // the slice48-gated group, is XORed into slice1.
        state.slice48 = state.slice78 & state.slice48;
        state.slice48 = state.slice69 ^ state.slice48;
        state.slice86 = state.slice48 | state.slice86;
        state.slice86 = state.slice131 ^ state.slice86;
        state.slice1 = state.slice86 ^ state.slice1;
        // The new slice1 is combined with slice17, slice25, slice33, slice9 and slice63. slice86 =
        // slice17 & slice1, so slice131 = slice17 & ~slice86 equals slice17 & ~slice1 before
        // slice25 is ORed in and slice33 masks it.
        state.slice86 = state.slice17 & state.slice1;
        state.slice131 = state.slice17 & ~state.slice86;
        state.slice131 = state.slice25 | state.slice131;
        state.slice131 = state.slice33 & state.slice131;
        state.slice73 = state.slice86 ^ state.slice73;
        state.slice73 = state.slice33 & ~state.slice73;
        state.slice133 = state.slice73 ^ state.slice133;
        state.slice133 = state.slice63 | state.slice133;
        // slice73 = slice86 ^ (slice86 & ~slice25) reduces to slice86 & slice25, that is slice17 &
        // slice1 & slice25. slice86 then takes slice33 & slice73, and slice73 becomes slice33 with
        // those bits removed.
        state.slice73 = state.slice86 & ~state.slice25;
        state.slice73 = state.slice86 ^ state.slice73;
        state.slice86 = state.slice33 & state.slice73;
        state.slice73 = state.slice33 & ~state.slice73;
        // slice48 is reused as slice1 ^ slice17. slice69 = slice25 | slice48, and slice78 =
        // (slice25 | slice48) ^ slice48 reduces to slice25 & ~slice48 before slice78 becomes
        // slice33 with those bits removed. Below, slice67 similarly reduces to slice48 & slice25.
        state.slice48 = state.slice1 ^ state.slice17;
        state.slice69 = state.slice25 | state.slice48;
        state.slice78 = state.slice25 | state.slice48;
        state.slice78 = state.slice48 ^ state.slice78;
        state.slice78 = state.slice33 & ~state.slice78;
        state.slice67 = state.slice48 & ~state.slice25;
        state.slice67 = state.slice48 ^ state.slice67;
        state.slice86 = state.slice67 ^ state.slice86;
        state.slice131 = state.slice67 ^ state.slice131;
        state.slice85 = state.slice48 ^ state.slice85;
        state.slice78 = state.slice85 ^ state.slice78;
        state.slice78 = state.slice9 | state.slice78;
        state.slice78 = state.slice131 ^ state.slice78;
        state.slice78 = state.slice63 | state.slice78;
        state.slice131 = state.slice33 & state.slice85;
        state.slice85 = state.slice85 & ~state.slice33;
        state.slice48 = state.slice25 | state.slice48;
        state.slice48 = state.slice1 ^ state.slice48;
        state.slice67 = state.slice1 & ~state.slice17;
        state.slice67 = state.slice67 ^ state.slice25;
        state.slice85 = state.slice67 ^ state.slice85;
        state.slice103 = state.slice25 | state.slice1;
        state.slice103 = state.slice33 & ~state.slice103;
        state.slice103 = state.slice48 ^ state.slice103;
        state.slice103 = state.slice103 & ~state.slice9;
        state.slice48 = state.slice1 | state.slice17;
        state.slice13 = state.slice33 & state.slice48;
        state.slice13 = state.slice67 ^ state.slice13;
        state.slice103 = state.slice13 ^ state.slice103;
        state.slice48 = state.slice48 & ~state.slice17;
        state.slice131 = state.slice48 ^ state.slice131;
        state.slice131 = state.slice9 | state.slice131;
        state.slice131 = state.slice86 ^ state.slice131;
        state.slice131 = state.slice63 & state.slice131;
        // slice65 = slice97 ^ (slice1 | slice65) is XORed into slice60. Paired with slice22 and
        // masked with slice52, the updated slice60 drives the updates of slice3, slice115, slice23
        // and slice5 from the slice44/slice28/slice36 terms prepared above.
        state.slice65 = state.slice1 | state.slice65;
        state.slice65 = state.slice97 ^ state.slice65;
        state.slice60 = state.slice65 ^ state.slice60;
        state.slice65 = state.slice38 | state.slice60;
        state.slice128 = state.slice60 & ~state.slice128;
        state.slice128 = state.slice75 ^ state.slice128;
        state.slice71 = state.slice60 & state.slice71;
        state.slice71 = state.slice108 ^ state.slice71;
        state.slice71 = state.slice71 | state.slice52;
        state.slice108 = state.slice60 & ~state.slice22;
        state.slice75 = state.slice22 | state.slice108;
        state.slice94 = state.slice60 & ~state.slice94;
        state.slice94 = state.slice134 ^ state.slice94;
        state.slice115 = state.slice60 & ~state.slice115;
        state.slice115 = state.slice163 ^ state.slice115;
        state.slice115 = state.slice52 | state.slice115;
        state.slice163 = state.slice22 | state.slice60;
        state.slice92 = state.slice60 & state.slice92;
        state.slice92 = state.slice125 ^ state.slice92;
        state.slice71 = state.slice92 ^ state.slice71;
        state.slice3 = state.slice71 ^ state.slice3;
        state.slice59 = state.slice60 & ~state.slice59;
        state.slice59 = state.slice126 ^ state.slice59;
        state.slice115 = state.slice59 ^ state.slice115;
        state.slice115 = state.slice115 ^ state.slice17;
        // slice59 = slice60 & slice22 and slice126 = slice22 & ~slice60. slice92 = slice22 &
        // ~slice126 reduces to slice22 & slice60, and slice71 takes slice38 with the slice126 bits
        // removed.
        state.slice59 = state.slice60 & state.slice22;
        state.slice126 = state.slice22 & ~state.slice60;
        state.slice71 = state.slice38 & ~state.slice126;
        state.slice92 = state.slice22 & ~state.slice126;
        state.slice72 = state.slice60 & state.slice72;
        state.slice72 = state.slice123 ^ state.slice72;
        state.slice72 = state.slice52 | state.slice72;
        state.slice72 = state.slice94 ^ state.slice72;
        state.slice23 = state.slice72 ^ state.slice23;
        state.slice160 = state.slice60 & state.slice160;
        state.slice160 = state.slice114 ^ state.slice160;
        state.slice160 = state.slice160 & ~state.slice52;
        state.slice160 = state.slice128 ^ state.slice160;
        state.slice5 = state.slice160 ^ state.slice5;
        state.slice160 = state.slice60 ^ state.slice22;
        // slice127 = slice80 ^ (slice1 | slice127) goes into slice10. slice127 is then reused as
        // slice17 ^ (slice1 & ~slice25) for slice73, and again as (slice25 | slice1) ^ slice1,
        // which equals slice25 & ~slice1.
        state.slice127 = state.slice1 | state.slice127;
        state.slice127 = state.slice80 ^ state.slice127;
        state.slice10 = state.slice127 ^ state.slice10;
        state.slice127 = state.slice1 & ~state.slice25;
        state.slice127 = state.slice17 ^ state.slice127;
        state.slice73 = state.slice127 ^ state.slice73;
        state.slice127 = state.slice25 | state.slice1;
        state.slice127 = state.slice1 ^ state.slice127;
        state.slice80 = state.slice33 & ~state.slice127;
        state.slice80 = state.slice69 ^ state.slice80;
        state.slice80 = state.slice9 | state.slice80;
        // slice137 = slice152 ^ (slice1 | slice137) is XORed into slice8. slice8 is then ANDed (or
        // AND-NOTed) with the stored slice151, slice157, slice76, slice120, slice161, slice164 and
        // slice110, and most of these results are also combined with slice62.
        state.slice137 = state.slice1 | state.slice137;
        state.slice137 = state.slice152 ^ state.slice137;
        state.slice8 = state.slice137 ^ state.slice8;
        state.slice151 = state.slice8 & state.slice151;
        state.slice151 = state.slice116 ^ state.slice151;
        state.slice151 = state.slice62 & state.slice151;
        state.slice157 = state.slice8 & state.slice157;
        state.slice157 = state.slice79 ^ state.slice157;
        state.slice157 = state.slice157 | state.slice62;
        state.slice76 = state.slice8 & state.slice76;
        state.slice76 = state.slice139 ^ state.slice76;
        state.slice76 = state.slice62 | state.slice76;
        state.slice120 = state.slice8 & state.slice120;
        state.slice120 = state.slice91 ^ state.slice120;
        state.slice120 = state.slice120 & ~state.slice62;
        state.slice161 = state.slice8 & state.slice161;
        state.slice161 = state.slice113 ^ state.slice161;
        // slice41 receives slice161 ^ slice76, slice27 receives slice164 ^ slice157, slice31
        // receives slice164 ^ slice151, and slice84 receives slice110 ^ slice120. slice164 is
        // shared by the slice27 and slice31 results.
        state.slice76 = state.slice161 ^ state.slice76;
        state.slice41 = state.slice76 ^ state.slice41;
        state.slice164 = state.slice8 & ~state.slice164;
        state.slice164 = state.slice142 ^ state.slice164;
        state.slice157 = state.slice164 ^ state.slice157;
        state.slice27 = state.slice157 ^ state.slice27;
        // slice157 = slice5 ^ (slice5 & ~slice27) reduces to slice5 & slice27. slice142 = slice27
        // | slice5, slice76 = slice5 ^ slice27 and slice161 = slice5 & ~slice27 complete the
        // pairing of slice5 with slice27.
        state.slice157 = state.slice5 & ~state.slice27;
        state.slice157 = state.slice5 ^ state.slice157;
        state.slice142 = state.slice27 | state.slice5;
        state.slice76 = state.slice5 ^ state.slice27;
        state.slice161 = state.slice5 & ~state.slice27;
        state.slice151 = state.slice164 ^ state.slice151;
        state.slice31 = state.slice151 ^ state.slice31;
        state.slice110 = state.slice8 & state.slice110;
        state.slice110 = state.slice150 ^ state.slice110;
        state.slice120 = state.slice110 ^ state.slice120;
        state.slice84 = state.slice120 ^ state.slice84;
        state.slice120 = state.slice5 | state.slice84;
        state.slice110 = state.slice5 & ~state.slice84;
        // slice64 = slice145 ^ (slice64 & ~slice1) is XORed into slice58, which is then paired
        // with slice34. slice145 = slice34 ^ slice58 and slice151 = slice34 & ~slice58. slice164
        // and slice113 both equal slice34 | slice58. slice91 = slice58 & ~slice34, and slice139 =
        // slice58 & ~slice91 reduces to slice58 & slice34.
        state.slice64 = state.slice64 & ~state.slice1;
        state.slice64 = state.slice145 ^ state.slice64;
        state.slice58 = state.slice64 ^ state.slice58;
        state.slice64 = state.slice42 & state.slice58;
        state.slice145 = state.slice34 ^ state.slice58;
        state.slice150 = state.slice42 & state.slice145;
        state.slice151 = state.slice34 & ~state.slice58;
        state.slice164 = state.slice58 | state.slice151;
        state.slice113 = state.slice34 | state.slice58;
        state.slice91 = state.slice58 & ~state.slice34;
        state.slice139 = state.slice58 & ~state.slice91;
        state.slice79 = state.slice50 & ~state.slice91;
        // slice116 = slice1 & ~slice25 feeds slice137 = slice85 ^ (slice9 | (slice116 &
        // ~slice33)), which joins slice133 and is XORed into slice40. slice116 itself is kept
        // until slice26 is formed.
        state.slice116 = state.slice1 & ~state.slice25;
        state.slice137 = state.slice116 & ~state.slice33;
        state.slice137 = state.slice9 | state.slice137;
        state.slice137 = state.slice85 ^ state.slice137;
        state.slice133 = state.slice137 ^ state.slice133;
        state.slice40 = state.slice133 ^ state.slice40;
        // slice40 now gates the terms stored after the slice24 update. slice140 and slice136 go
        // into slice15, slice95 and slice107 into slice37, and slice93 and slice159 into slice19,
        // while slice89 is rebuilt from slice158 and slice1. slice15, slice37 and slice19 were
        // each updated once before.
        state.slice140 = state.slice40 & ~state.slice140;
        state.slice140 = state.slice136 ^ state.slice140;
        state.slice15 = state.slice140 ^ state.slice15;
        state.slice140 = state.slice15 & ~state.slice23;
        state.slice136 = state.slice31 | state.slice15;
        state.slice133 = state.slice15 & state.slice23;
        state.slice89 = state.slice40 & ~state.slice89;
        state.slice89 = state.slice158 ^ state.slice89;
        state.slice89 = state.slice89 ^ state.slice1;
        state.slice158 = state.slice89 & state.slice115;
        state.slice95 = state.slice40 & ~state.slice95;
        state.slice95 = state.slice107 ^ state.slice95;
        state.slice37 = state.slice95 ^ state.slice37;
        state.slice95 = state.slice37 & ~state.slice5;
        state.slice107 = state.slice5 | state.slice37;
        state.slice93 = state.slice40 & state.slice93;
        state.slice93 = state.slice159 ^ state.slice93;
        state.slice19 = state.slice93 ^ state.slice19;
        state.slice93 = state.slice19 & ~state.slice27;
        state.slice159 = state.slice27 | state.slice19;
        // slice116 = slice73 ^ (slice9 | (slice127 ^ (slice33 & slice116))) joins slice131 and is
        // XORed into slice26. slice26 then combines with slice34, slice58, slice42, slice50,
        // slice135 and slice2 for most of the remaining statements.
        state.slice116 = state.slice33 & state.slice116;
        state.slice116 = state.slice127 ^ state.slice116;
        state.slice116 = state.slice9 | state.slice116;
        state.slice116 = state.slice73 ^ state.slice116;
        state.slice131 = state.slice116 ^ state.slice131;
        state.slice26 = state.slice131 ^ state.slice26;
        state.slice131 = state.slice26 & ~state.slice113;
        state.slice131 = state.slice42 & state.slice131;
        state.slice73 = state.slice26 & ~state.slice58;
        state.slice73 = state.slice42 | state.slice73;
        state.slice113 = state.slice113 ^ state.slice26;
        state.slice131 = state.slice113 ^ state.slice131;
        state.slice127 = state.slice26 & state.slice34;
        state.slice127 = state.slice58 ^ state.slice127;
        state.slice127 = state.slice42 & state.slice127;
        state.slice137 = state.slice26 & ~state.slice91;
        state.slice137 = state.slice151 ^ state.slice137;
        state.slice85 = state.slice42 & state.slice137;
        state.slice85 = state.slice139 ^ state.slice85;
        state.slice152 = state.slice26 & state.slice164;
        state.slice152 = state.slice34 ^ state.slice152;
        state.slice64 = state.slice152 ^ state.slice64;
        state.slice64 = state.slice50 & state.slice64;
        // slice152 = slice135 | slice26 gives slice69 = slice2 | slice152. slice152 is then
        // rebuilt the same way and XORed with slice26, which leaves (slice2 | slice135) &
        // ~slice26: any bit set in slice26 comes out 0.
        state.slice152 = state.slice135 | state.slice26;
        state.slice69 = state.slice2 | state.slice152;
        state.slice152 = state.slice2 | state.slice152;
        state.slice152 = state.slice26 ^ state.slice152;
        state.slice128 = state.slice26 & ~state.slice34;
        state.slice128 = state.slice145 ^ state.slice128;
        state.slice114 = state.slice42 & state.slice128;
        state.slice128 = state.slice128 & ~state.slice42;
        state.slice72 = state.slice26 & ~state.slice139;
        state.slice72 = state.slice58 ^ state.slice72;
        state.slice94 = state.slice26 & state.slice135;
        state.slice123 = state.slice94 & ~state.slice34;
        state.slice123 = state.slice118 ^ state.slice123;
        state.slice123 = state.slice123 & ~state.slice105;
        state.slice125 = state.slice94 & ~state.slice2;
        state.slice134 = state.slice94 ^ state.slice2;
        state.slice134 = state.slice134 | state.slice34;
        state.slice134 = state.slice94 ^ state.slice134;
        state.slice134 = state.slice105 | state.slice134;
        state.slice97 = state.slice26 & ~state.slice91;
        state.slice97 = state.slice91 ^ state.slice97;
        state.slice97 = state.slice97 & ~state.slice42;
        state.slice97 = state.slice137 ^ state.slice97;
        state.slice79 = state.slice97 ^ state.slice79;
        // slice97 = slice135 ^ slice26 is XORed into slice69, which still holds slice2 | slice135
        // | slice26. slice137 then takes slice34 & slice69, and slice69 becomes slice34 with those
        // bits removed. slice97 keeps this value through the final statement.
        state.slice97 = state.slice135 ^ state.slice26;
        state.slice69 = state.slice97 ^ state.slice69;
        state.slice137 = state.slice34 & state.slice69;
        state.slice137 = state.slice105 | state.slice137;
        state.slice69 = state.slice34 & ~state.slice69;
        state.slice86 = state.slice2 | state.slice97;
        state.slice48 = state.slice86 | state.slice34;
        state.slice48 = state.slice152 ^ state.slice48;
        state.slice134 = state.slice48 ^ state.slice134;
        state.slice134 = state.slice10 & state.slice134;
        state.slice86 = state.slice86 & ~state.slice34;
        // slice48 = slice26 & ~slice135 is used for slice96 and for slice152 = slice48 ^ slice2.
        // Only then is it replaced by slice26 & ~slice48, which equals slice26 & slice135; for
        // example, slice26=1 and slice135=1 give 1 & ~0 = 1.
        state.slice48 = state.slice26 & ~state.slice135;
        state.slice96 = state.slice48 ^ state.slice96;
        state.slice96 = state.slice96 & ~state.slice105;
        state.slice152 = state.slice48 ^ state.slice2;
        state.slice48 = state.slice26 & ~state.slice48;
        state.slice48 = state.slice2 | state.slice48;
        state.slice48 = state.slice94 ^ state.slice48;
        state.slice48 = state.slice34 & ~state.slice48;
        state.slice48 = state.slice97 ^ state.slice48;
        state.slice13 = state.slice26 & state.slice91;
        state.slice13 = state.slice91 ^ state.slice13;
        state.slice13 = state.slice42 & ~state.slice13;
        state.slice13 = state.slice113 ^ state.slice13;
        state.slice64 = state.slice13 ^ state.slice64;
        state.slice13 = state.slice26 & ~state.slice34;
        state.slice13 = state.slice58 ^ state.slice13;
        state.slice128 = state.slice13 ^ state.slice128;
        state.slice128 = state.slice50 & ~state.slice128;
        state.slice113 = state.slice42 & ~state.slice13;
        state.slice113 = state.slice72 ^ state.slice113;
        state.slice113 = state.slice50 & state.slice113;
        // slice72 = slice145 ^ (slice26 & ~slice145) equals slice145 | slice26. If slice145 is 1
        // the result is 1; otherwise it is slice26.
        state.slice72 = state.slice26 & ~state.slice145;
        state.slice72 = state.slice145 ^ state.slice72;
        state.slice150 = state.slice72 ^ state.slice150;
        state.slice150 = state.slice50 & ~state.slice150;
        state.slice150 = state.slice85 ^ state.slice150;
        state.slice150 = state.slice4 | state.slice150;
        state.slice72 = state.slice42 & ~state.slice72;
        state.slice85 = state.slice26 & ~state.slice151;
        state.slice85 = state.slice145 ^ state.slice85;
        state.slice85 = state.slice42 | state.slice85;
        state.slice85 = state.slice13 ^ state.slice85;
        state.slice113 = state.slice85 ^ state.slice113;
        state.slice150 = state.slice113 ^ state.slice150;
        // The accumulated slice150 term, built from slice113, slice85, slice72, slice4 and
        // slice50, is XORed into slice7. slice136, which holds slice31 | slice15, is immediately
        // ANDed with the new slice7.
        state.slice7 = state.slice150 ^ state.slice7;
        state.slice136 = state.slice7 & state.slice136;
        state.slice150 = state.slice26 & ~state.slice34;
        state.slice150 = state.slice139 ^ state.slice150;
        // slice139 = slice150 ^ (slice42 & ~slice150) equals slice150 | slice42; for example,
        // slice150=0 and slice42=1 give 1.
        state.slice139 = state.slice42 & ~state.slice150;
        state.slice139 = state.slice150 ^ state.slice139;
        state.slice150 = state.slice26 & state.slice58;
        state.slice150 = state.slice145 ^ state.slice150;
        state.slice145 = state.slice42 & state.slice150;
        state.slice145 = state.slice34 ^ state.slice145;
        state.slice145 = state.slice50 & state.slice145;
        state.slice145 = state.slice127 ^ state.slice145;
        state.slice145 = state.slice4 | state.slice145;
        state.slice73 = state.slice150 ^ state.slice73;
        state.slice128 = state.slice73 ^ state.slice128;
        state.slice145 = state.slice128 ^ state.slice145;
        state.slice21 = state.slice145 ^ state.slice21;
        // With slice21 updated, these lines pair slice37 with slice21 and slice5 and mask with
        // slice84. slice145 = slice37 & ~slice21, so slice128 = slice37 & ~slice145 equals slice37
        // & slice21, and slice113 = slice21 & ~slice37.
        state.slice145 = state.slice37 & ~state.slice21;
        state.slice128 = state.slice37 & ~state.slice145;
        state.slice107 = state.slice145 ^ state.slice107;
        state.slice107 = state.slice107 & ~state.slice84;
        state.slice107 = state.slice21 ^ state.slice107;
        state.slice73 = state.slice5 | state.slice145;
        state.slice73 = state.slice37 ^ state.slice73;
        state.slice73 = state.slice84 | state.slice73;
        state.slice150 = state.slice5 | state.slice145;
        state.slice127 = state.slice145 & ~state.slice5;
        state.slice113 = state.slice21 & ~state.slice37;
        state.slice85 = state.slice5 | state.slice113;
        state.slice13 = state.slice5 | state.slice113;
        state.slice13 = state.slice128 ^ state.slice13;
        // slice128 = slice37 | slice113 equals slice37 | slice21, because slice113 adds only
        // slice21 bits outside slice37. It then loses its slice5 bits and is XORed with slice21.
        state.slice128 = state.slice37 | state.slice113;
        state.slice85 = state.slice128 ^ state.slice85;
        state.slice85 = state.slice84 | state.slice85;
        state.slice128 = state.slice128 & ~state.slice5;
        state.slice128 = state.slice21 ^ state.slice128;
        state.slice85 = state.slice128 ^ state.slice85;
        state.slice113 = state.slice113 & ~state.slice5;
        state.slice113 = state.slice145 ^ state.slice113;
        state.slice110 = state.slice113 ^ state.slice110;
        state.slice113 = state.slice37 | state.slice21;
        state.slice95 = state.slice113 ^ state.slice95;
        state.slice113 = state.slice84 & ~state.slice95;
        state.slice113 = state.slice21 ^ state.slice113;
        state.slice73 = state.slice95 ^ state.slice73;
        state.slice95 = state.slice21 ^ state.slice5;
        state.slice145 = state.slice95 | state.slice84;
        state.slice145 = state.slice127 ^ state.slice145;
        state.slice95 = state.slice95 | state.slice84;
        state.slice95 = state.slice13 ^ state.slice95;
        state.slice13 = state.slice21 ^ state.slice37;
        state.slice150 = state.slice13 ^ state.slice150;
        state.slice120 = state.slice150 ^ state.slice120;
        // slice164 still holds slice34 | slice58 here. slice150 = slice26 & slice164 feeds the
        // slice72 chain, which masks with slice50 and slice4, XORs slice131 and slice79, and then
        // updates slice57.
        state.slice150 = state.slice26 & state.slice164;
        state.slice72 = state.slice150 ^ state.slice72;
        state.slice72 = state.slice50 & state.slice72;
        state.slice72 = state.slice131 ^ state.slice72;
        state.slice72 = state.slice72 & ~state.slice4;
        state.slice72 = state.slice79 ^ state.slice72;
        state.slice57 = state.slice72 ^ state.slice57;
        // slice57 is paired with slice41 and slice3. slice72 and slice79 both hold slice57 &
        // ~slice41, and slice131, slice150 and slice128 all hold slice57 & slice41. slice13 =
        // slice57 & slice3 and slice127 = slice3 & (slice41 ^ slice57).
        state.slice72 = state.slice57 & ~state.slice41;
        state.slice79 = state.slice57 & ~state.slice41;
        state.slice131 = state.slice57 & state.slice41;
        state.slice150 = state.slice57 & state.slice41;
        state.slice13 = state.slice57 & state.slice3;
        state.slice127 = state.slice41 ^ state.slice57;
        state.slice127 = state.slice3 & state.slice127;
        state.slice128 = state.slice57 & state.slice41;
        state.slice164 = state.slice26 & state.slice164;
        state.slice164 = state.slice151 ^ state.slice164;
        state.slice114 = state.slice164 ^ state.slice114;
        state.slice114 = state.slice50 & ~state.slice114;
        state.slice114 = state.slice139 ^ state.slice114;
        state.slice114 = state.slice114 & ~state.slice4;
        state.slice114 = state.slice64 ^ state.slice114;
        state.slice47 = state.slice114 ^ state.slice47;
        // slice114 = slice135 & ~slice26 makes slice64 = slice114 | slice26, which is slice135 |
        // slice26. slice139 = slice135 ^ (slice64 & ~slice2) is added into slice86 and slice137,
        // and that sum plus slice25 updates slice134.
        state.slice114 = state.slice135 & ~state.slice26;
        state.slice64 = state.slice114 | state.slice26;
        state.slice139 = state.slice64 & ~state.slice2;
        state.slice139 = state.slice135 ^ state.slice139;
        state.slice86 = state.slice139 ^ state.slice86;
        state.slice137 = state.slice86 ^ state.slice137;
        state.slice134 = state.slice137 ^ state.slice134;
        state.slice134 = state.slice134 ^ state.slice25;
        // The new slice134 is paired with slice115: slice137 and slice164 both hold slice115 |
        // slice134, and slice86 and slice151 both hold slice134 & ~slice115.
        state.slice137 = state.slice115 | state.slice134;
        state.slice86 = state.slice134 & ~state.slice115;
        state.slice164 = state.slice115 | state.slice134;
        state.slice151 = state.slice134 & ~state.slice115;
        state.slice69 = state.slice139 ^ state.slice69;
        state.slice64 = state.slice64 & ~state.slice2;
        state.slice64 = state.slice64 & ~state.slice34;
        state.slice64 = state.slice125 ^ state.slice64;
        state.slice64 = state.slice10 & ~state.slice64;
        state.slice141 = state.slice114 ^ state.slice141;
        state.slice141 = state.slice141 | state.slice34;
        state.slice141 = state.slice2 ^ state.slice141;
        state.slice141 = state.slice105 | state.slice141;
        state.slice125 = state.slice2 | state.slice114;
        state.slice125 = state.slice135 ^ state.slice125;
        state.slice91 = state.slice34 & state.slice125;
        state.slice91 = state.slice152 ^ state.slice91;
        state.slice91 = state.slice91 & ~state.slice105;
        state.slice91 = state.slice48 ^ state.slice91;
        state.slice125 = state.slice125 & ~state.slice34;
        state.slice125 = state.slice97 ^ state.slice125;
        state.slice141 = state.slice125 ^ state.slice141;
        // slice125 = slice114 ^ (slice114 & ~slice2) reduces to slice114 & slice2, that is
        // slice135 & slice2 & ~slice26. It passes through slice34 and slice118 into slice123.
        // slice123 then becomes slice10 with those bits removed, is XORed with slice91 and is
        // added into slice39.
        state.slice125 = state.slice114 & ~state.slice2;
        state.slice125 = state.slice114 ^ state.slice125;
        state.slice125 = state.slice34 & state.slice125;
        state.slice125 = state.slice118 ^ state.slice125;
        state.slice123 = state.slice125 ^ state.slice123;
        state.slice123 = state.slice10 & ~state.slice123;
        state.slice123 = state.slice91 ^ state.slice123;
        state.slice39 = state.slice123 ^ state.slice39;
        // The final slice39 is paired with slice31. slice123 and slice125 both hold slice39 &
        // ~slice31, slice91 = slice31 ^ slice39, and slice118 and slice48 both hold slice39 &
        // slice31. These are the values those slices keep when the method returns.
        state.slice123 = state.slice39 & ~state.slice31;
        state.slice91 = state.slice31 ^ state.slice39;
        state.slice125 = state.slice39 & ~state.slice31;
        state.slice118 = state.slice39 & state.slice31;
        state.slice48 = state.slice39 & state.slice31;
        // In the closing slice67 = slice97 ^ (slice2 | slice114), slice97 is still slice135 ^
        // slice26 and slice114 is still slice135 & ~slice26.
        state.slice67 = state.slice2 | state.slice114;
        state.slice67 = state.slice97 ^ state.slice67;
    }
}
