/*
 * Splits a character stream into tokens, one for each getNextToken call. Each call first drops
 * tab, line feed and carriage return. It then runs an unrolled literal matcher
 * (jjMoveStringLiteralDfa0_0 through jjMoveStringLiteralDfa8_0) for punctuation, ':=' and the
 * words in jjstrLiteralImages. Other input, and any literal that stops matching, goes to the
 * state-set automaton in jjMoveNfa_0. Both matchers record the best match in the shared fields
 * jjmatchedKind and jjmatchedPos, keeping the longest match and, at equal length, the lowest kind.
 * getNextToken then pushes extra characters back and builds a Token with jjFillToken, or starts
 * over for skipped kinds such as spaces and comments.
 */
package de.galvavia.script.javacc;

/**
 * All scanning state lives in instance fields that each token overwrites. The static tables below
 * are only read, indexed by token kind or by automaton state number.
 */
public class ScriptJavaCCTokenManager implements ScriptJavaCCConstants
{
public java.io.PrintStream debugStream = System.out;
public void setDebugStream(java.io.PrintStream ds) { debugStream = ds; }
/**
 * Called when the literal matcher cannot go on after reading pos+1 characters. active0 holds one
 * bit per word kind still possible: bit k stands for kind k, so 0x100 is kind 8 and 0x4000 is kind
 * 14. It picks the automaton state that should carry on from this prefix. When a longer word was
 * still open, it also records the prefix as kind 25 ending at pos, because the returned states
 * give kind 25 to runs of name characters. A result of -1 matches no case in jjMoveNfa_0, so the
 * automaton stops at once.
 */
private final int jjStopStringLiteralDfa_0(int pos, long active0)
{
   switch (pos)
   {
      // One character read. The first letters 'r', 'a', 't', 'i', 'd' and 'p' get their own resume
      // states (22, 249, 89, 412, 342, 26), because those states also lead into kind 7 word
      // chains. 'w', 'e', 'n' and 'o' share the plain name state 40. Example: 'r' followed by '('
      // arrives with active0 = 0x8000, so kind 25 is set at position 0 and the automaton resumes
      // in state 22, which rejects '('.
      case 0:
         if ((active0 & 0x8000L) != 0L)
         {
            jjmatchedKind = 25;
            return 22;
         }
         if ((active0 & 0x40000L) != 0L)
         {
            jjmatchedKind = 25;
            return 249;
         }
         if ((active0 & 0xa2500L) != 0L)
         {
            jjmatchedKind = 25;
            return 40;
         }
         if ((active0 & 0x1000L) != 0L)
         {
            jjmatchedKind = 25;
            return 89;
         }
         if ((active0 & 0x800L) != 0L)
         {
            jjmatchedKind = 25;
            return 412;
         }
         if ((active0 & 0x200L) != 0L)
         {
            jjmatchedKind = 25;
            return 342;
         }
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 25;
            return 26;
         }
         return -1;
      // Two characters read. Bits 0x80800 and 0x200 belong to two-letter words that
      // jjStartNfaWithStates_0 has already accepted, so only the resume state is chosen and
      // jjmatchedKind keeps that word's kind. Words that are longer still (0x6b500 and 0x4000)
      // make the prefix kind 25 at position 1. After 'p','r' the automaton resumes in 25, and
      // after 'd','o' in 348; both continue other fixed words that share those letters.
      case 1:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 1;
            return 25;
         }
         if ((active0 & 0x6b500L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 1;
            return 40;
         }
         if ((active0 & 0x80800L) != 0L)
            return 40;
         if ((active0 & 0x200L) != 0L)
            return 348;
         return -1;
      // Three characters read. The same rule applies: 0x60400 covers kinds 10, 17 and 18, which
      // are complete at this length and only choose state 40. 0xf100 covers the longer words,
      // whose prefix becomes kind 25 at position 2.
      case 2:
         if ((active0 & 0x60400L) != 0L)
            return 40;
         if ((active0 & 0xf100L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 2;
            return 40;
         }
         return -1;
      // Four characters read. Kinds 12 and 13 (0x3000) end here and keep their own kind. Kinds 8,
      // 14 and 15 (0xc100) are still prefixes and become kind 25.
      case 3:
         if ((active0 & 0xc100L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 3;
            return 40;
         }
         if ((active0 & 0x3000L) != 0L)
            return 40;
         return -1;
      // Five characters read. Kind 8 is complete, while kinds 14 and 15 are still open.
      case 4:
         if ((active0 & 0xc000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 4;
            return 40;
         }
         if ((active0 & 0x100L) != 0L)
            return 40;
         return -1;
      // Six characters read. Kind 15 (0x8000) is complete; only kind 14 is still open.
      case 5:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 5;
            return 40;
         }
         if ((active0 & 0x8000L) != 0L)
            return 40;
         return -1;
      // Beyond six characters only the nine-letter kind 14 can still be open, so each remaining
      // case tests just 0x4000.
      case 6:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 6;
            return 40;
         }
         return -1;
      case 7:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 7;
            return 40;
         }
         return -1;
      // No word is open past eight characters, so no resume state exists.
      default :
         return -1;
   }
}
/**
 * Hands a failed literal match to the automaton. The stop function picks the state and marks the
 * prefix, and scanning resumes with curChar, the character that broke the match, counted as
 * position pos+1. Example: 'w','h','x' fails in jjMoveStringLiteralDfa2_0 with 0x100 alive. That
 * gives kind 25 at position 1 and state 40, which accepts 'x' as kind 25 at position 2.
 */
private final int jjStartNfa_0(int pos, long active0)
{
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
}
/**
 * Accepts a literal that nothing can extend, such as ';' or ']'. It returns pos+1, the number of
 * characters read, so getNextToken sees that jjmatchedPos+1 equals it and backs nothing up.
 */
private int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * First step of the literal matcher, on the character getNextToken already placed in curChar.
 * Single-character punctuation is accepted at once. ':' and the first letters of words move on
 * with a mask of the kinds that start that way; for example 'e' passes 0x2400, kinds 10 and 13.
 * Any other character starts the automaton in state 13 at position 0.
 */
private int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      // ':' can only begin kind 39; its bit, 1L << 39, is 0x8000000000.
      case 58:
         return jjMoveStringLiteralDfa1_0(0x8000000000L);
      case 59:
         return jjStopAtPos(0, 38);
      case 40:
         return jjStopAtPos(0, 35);
      case 41:
         return jjStopAtPos(0, 37);
      case 44:
         return jjStopAtPos(0, 36);
      case 91:
         return jjStopAtPos(0, 40);
      case 93:
         return jjStopAtPos(0, 41);
      case 97:
         return jjMoveStringLiteralDfa1_0(0x40000L);
      case 100:
         return jjMoveStringLiteralDfa1_0(0x200L);
      case 101:
         return jjMoveStringLiteralDfa1_0(0x2400L);
      case 105:
         return jjMoveStringLiteralDfa1_0(0x800L);
      case 110:
         return jjMoveStringLiteralDfa1_0(0x20000L);
      case 111:
         return jjMoveStringLiteralDfa1_0(0x80000L);
      case 112:
         return jjMoveStringLiteralDfa1_0(0x4000L);
      case 114:
         return jjMoveStringLiteralDfa1_0(0x8000L);
      case 116:
         return jjMoveStringLiteralDfa1_0(0x1000L);
      case 119:
         return jjMoveStringLiteralDfa1_0(0x100L);
      case 123:
         return jjStopAtPos(0, 42);
      case 125:
         return jjStopAtPos(0, 43);
      // Digits, quotes, operators, spaces and letters that begin no listed word all start in state
      // 13.
      default :
         return jjMoveNfa_0(13, 0);
   }
}
/**
 * Reads the second character and narrows active0. A word that ends here is accepted through
 * jjStartNfaWithStates_0, so a following name character can still turn it into a longer kind 25
 * name. Otherwise the next step receives the kinds whose second letter matches.
 */
private int jjMoveStringLiteralDfa1_0(long active0)
{
   // At end of input the prefix is marked by the stop function, and 1 is returned as the count of
   // characters read. A lone ':' gets no kind here, so getNextToken reports a lexical error.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(0, active0);
      return 1;
   }
   switch(curChar)
   {
      // '=' completes ':=' only when the first character was ':'. After a letter the bit test
      // fails and the character breaks the match.
      case 61:
         if ((active0 & 0x8000000000L) != 0L)
            return jjStopAtPos(1, 39);
         break;
      case 101:
         return jjMoveStringLiteralDfa2_0(active0, 0x8000L);
      case 102:
         if ((active0 & 0x800L) != 0L)
            return jjStartNfaWithStates_0(1, 11, 40);
         break;
      case 104:
         return jjMoveStringLiteralDfa2_0(active0, 0x1100L);
      case 108:
         return jjMoveStringLiteralDfa2_0(active0, 0x2000L);
      case 110:
         return jjMoveStringLiteralDfa2_0(active0, 0x40400L);
      // 'o' completes kind 9 when the first letter was 'd', and otherwise continues kind 17; the
      // bit test tells the two apart.
      case 111:
         if ((active0 & 0x200L) != 0L)
            return jjStartNfaWithStates_0(1, 9, 348);
         return jjMoveStringLiteralDfa2_0(active0, 0x20000L);
      // 'r' likewise completes kind 19 after 'o', or continues kind 14 after 'p'.
      case 114:
         if ((active0 & 0x80000L) != 0L)
            return jjStartNfaWithStates_0(1, 19, 40);
         return jjMoveStringLiteralDfa2_0(active0, 0x4000L);
      default :
         break;
   }
   // No word continues with this character, so the automaton resumes from the one-character
   // prefix.
   return jjStartNfa_0(0, active0);
}
/**
 * Each later step first intersects the kinds still alive (old0) with those that allow the
 * character just read (active0). If nothing is left, the automaton takes over from the previous
 * position, using old0 to mark the prefix. Example: 'n' then 'r' arrives with old0 0x20000 and
 * active0 0x4000. The intersection is zero, so kind 25 is set at position 0 and state 40 continues
 * on 'r'.
 */
private int jjMoveStringLiteralDfa2_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(0, old0);
   // End of input after two characters. The stop function marks the prefix as kind 25 at position
   // 1 if a longer word was open, and 2 is returned as the count read. The state it picks is
   // dropped because no character remains; the later steps handle end of input the same way.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(1, active0);
      return 2;
   }
   switch(curChar)
   {
      // 'd' ends kind 10 or kind 18. Only one of their bits can survive this far, since their
      // first letters differ.
      case 100:
         if ((active0 & 0x400L) != 0L)
            return jjStartNfaWithStates_0(2, 10, 40);
         else if ((active0 & 0x40000L) != 0L)
            return jjStartNfaWithStates_0(2, 18, 40);
         break;
      case 101:
         return jjMoveStringLiteralDfa3_0(active0, 0x1000L);
      case 105:
         return jjMoveStringLiteralDfa3_0(active0, 0x100L);
      case 111:
         return jjMoveStringLiteralDfa3_0(active0, 0x4000L);
      case 115:
         return jjMoveStringLiteralDfa3_0(active0, 0x2000L);
      // 't' ends kind 17, or continues kind 15 when the first letters were 'r','e'.
      case 116:
         if ((active0 & 0x20000L) != 0L)
            return jjStartNfaWithStates_0(2, 17, 40);
         return jjMoveStringLiteralDfa3_0(active0, 0x8000L);
      default :
         break;
   }
   // No open word takes this character, so the automaton resumes from the two-character prefix.
   return jjStartNfa_0(1, active0);
}
/**
 * Fourth character. 'e' and 'n' complete kinds 13 and 12 at position 3; 'c', 'l' and 'u' continue
 * kinds 14, 8 and 15.
 */
private int jjMoveStringLiteralDfa3_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(1, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(2, active0);
      return 3;
   }
   switch(curChar)
   {
      case 99:
         return jjMoveStringLiteralDfa4_0(active0, 0x4000L);
      case 101:
         if ((active0 & 0x2000L) != 0L)
            return jjStartNfaWithStates_0(3, 13, 40);
         break;
      case 108:
         return jjMoveStringLiteralDfa4_0(active0, 0x100L);
      case 110:
         if ((active0 & 0x1000L) != 0L)
            return jjStartNfaWithStates_0(3, 12, 40);
         break;
      case 117:
         return jjMoveStringLiteralDfa4_0(active0, 0x8000L);
      default :
         break;
   }
   return jjStartNfa_0(2, active0);
}
/**
 * Fifth character. 'e' completes kind 8 at position 4 or continues kind 14; 'r' continues kind 15.
 */
private int jjMoveStringLiteralDfa4_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(2, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(3, active0);
      return 4;
   }
   switch(curChar)
   {
      case 101:
         if ((active0 & 0x100L) != 0L)
            return jjStartNfaWithStates_0(4, 8, 40);
         return jjMoveStringLiteralDfa5_0(active0, 0x4000L);
      case 114:
         return jjMoveStringLiteralDfa5_0(active0, 0x8000L);
      default :
         break;
   }
   return jjStartNfa_0(3, active0);
}
/**
 * Sixth character. 'n' completes kind 15 at position 5; 'd' continues kind 14.
 */
private int jjMoveStringLiteralDfa5_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(3, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(4, active0);
      return 5;
   }
   switch(curChar)
   {
      case 100:
         return jjMoveStringLiteralDfa6_0(active0, 0x4000L);
      case 110:
         if ((active0 & 0x8000L) != 0L)
            return jjStartNfaWithStates_0(5, 15, 40);
         break;
      default :
         break;
   }
   return jjStartNfa_0(4, active0);
}
/**
 * From here only kind 14 can be open. Each step checks one more letter, and any other character
 * falls back to the automaton with the prefix marked as kind 25.
 */
private int jjMoveStringLiteralDfa6_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(4, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(5, active0);
      return 6;
   }
   switch(curChar)
   {
      case 117:
         return jjMoveStringLiteralDfa7_0(active0, 0x4000L);
      default :
         break;
   }
   return jjStartNfa_0(5, active0);
}
private int jjMoveStringLiteralDfa7_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(5, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(6, active0);
      return 7;
   }
   switch(curChar)
   {
      case 114:
         return jjMoveStringLiteralDfa8_0(active0, 0x4000L);
      default :
         break;
   }
   return jjStartNfa_0(6, active0);
}
/**
 * Last step of kind 14. 'e' accepts it at position 8, after which the automaton still checks
 * whether a longer name follows.
 */
private int jjMoveStringLiteralDfa8_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjStartNfa_0(6, old0);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(7, active0);
      return 8;
   }
   switch(curChar)
   {
      case 101:
         if ((active0 & 0x4000L) != 0L)
            return jjStartNfaWithStates_0(8, 14, 40);
         break;
      default :
         break;
   }
   return jjStartNfa_0(7, active0);
}
/**
 * Accepts a completed word as kind at pos, then lets the automaton try to extend it from state,
 * starting at pos+1 with the next character. The automaton changes the result only when one of its
 * states accepts, so a longer name (kind 25) replaces the word, while a delimiter leaves the word
 * as the match. Example: 'i','f','(' accepts kind 11 at 1. State 40 rejects '(' and 3 is returned,
 * so getNextToken backs up one character.
 */
private int jjStartNfaWithStates_0(int pos, int kind, int state)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   // At end of input the word stands and pos+1 characters count as read.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) { return pos + 1; }
   return jjMoveNfa_0(state, pos + 1);
}
// Character classes above 0x7f: identifier letters and string content
static final long[] jjbitVec0 = {
   0x0L, 0x0L, 0x8000000000L, 0x1040001090400010L
};
/**
 * Used by the name states, while jjbitVec0 serves the string body state 36.
 */
static final long[] jjbitVec1 = {
   0x0L, 0x0L, 0x0L, 0x1040001090400010L
};
/**
 * Used by the comment body states 451, 456, 458 and 459. All three vectors are indexed by (curChar
 * & 0xff) >> 6, so each of their four words covers 64 codes.
 */
static final long[] jjbitVec2 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
// Runs the NFA from startState and returns the position after the last character read
private int jjMoveNfa_0(int startState, int curPos)
{
   // startsAt and i bound the slice of jjstateSet that holds the states active for the current
   // character. States for the next character are appended at jjnewStateCnt in the other half.
   // Starting jjnewStateCnt at 467 puts the first round's single state at index 0 and its
   // successors at 467 and up.
   int startsAt = 0;
   jjnewStateCnt = 467;
   int i = 1;
   jjstateSet[0] = startState;
   // 0x7fffffff means no state has accepted the current character. Each accepting state lowers the
   // value only with 'if (kind > k)', so the smallest kind wins when several states accept at the
   // same length.
   int kind = 0x7fffffff;
   for (;;)
   {
      // jjround stamps jjrounds entries so that jjCheckNAdd adds a state once per character. The
      // stamps are reset before the counter reaches its maximum and could repeat an old value.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // Codes 0 to 63 test bit curChar of a 64-bit mask directly. For example, the digits '0' to
      // '9' are codes 48 to 57, the bits set in 0x3ff000000000000L.
      if (curChar < 64)
      {
         // l holds the single bit for curChar, and each state ANDs it with its own character mask.
         long l = 1L << curChar;
         do
         {
            // States are taken from the top of the current slice down to startsAt. Transitions
            // only write to the other half, so this slice stays intact while it is read.
            switch(jjstateSet[--i])
            {
               // Runs of spaces (code 32) loop here as kind 1, which jjtoSkip marks as skipped.
               case 0:
                  if (curChar != 32)
                     break;
                  if (kind > 1)
                     kind = 1;
                  jjCheckNAdd(0);
                  break;
               // Start state for codes below 64. A digit gives kind 23 and adds 466, 462 and 463
               // from jjnextStates[0..2]. '+' or '-' (bits 43 and 45) give kind 20 and may lead to
               // a signed number via 462. '*' and '/' (bits 42 and 47) give kind 21, and '<' and
               // '>' (bits 60 and 62) give kind 16. '&', '%' and '$' only arm states 48, 45 and
               // 42, which need a further character. '"' opens a string, and '!' and '=' need a
               // following '=' through state 28.
               case 13:
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 23)
                        kind = 23;
                     jjCheckNAddStates(0, 2);
                  }
                  else if ((0x280000000000L & l) != 0L)
                  {
                     if (kind > 20)
                        kind = 20;
                     jjCheckNAdd(462);
                  }
                  else if ((0x840000000000L & l) != 0L)
                  {
                     if (kind > 21)
                        kind = 21;
                  }
                  else if ((0x5000000000000000L & l) != 0L)
                  {
                     if (kind > 16)
                        kind = 16;
                  }
                  else if (curChar == 38)
                     jjstateSet[jjnewStateCnt++] = 48;
                  else if (curChar == 37)
                     jjstateSet[jjnewStateCnt++] = 45;
                  else if (curChar == 36)
                     jjstateSet[jjnewStateCnt++] = 42;
                  else if (curChar == 46)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  else if (curChar == 34)
                     jjCheckNAddStates(3, 5);
                  else if (curChar == 33)
                     jjCheckNAdd(28);
                  else if (curChar == 61)
                     jjCheckNAdd(28);
                  else if (curChar == 32)
                  {
                     if (kind > 1)
                        kind = 1;
                     jjCheckNAdd(0);
                  }
                  // A separate if chain, because '/', '<' and '>' need a second role besides their
                  // single-character kind. '/' may also open a comment through states 450 and 455
                  // (jjnextStates[6..7]). '<' and '>' may also be followed by '=' through state
                  // 28.
                  if (curChar == 47)
                     jjAddStates(6, 7);
                  else if (curChar == 62)
                     jjCheckNAdd(28);
                  else if (curChar == 60)
                     jjCheckNAdd(28);
                  break;
               // The resume states 22, 25 and 26 act like state 40 for codes below 64. Digits and
               // '.' (mask 0x3ff400000000000L, the digit bits plus bit 46) continue a kind 25
               // name.
               case 22:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 25:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 26:
               case 40:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               // Shared second step of two-character comparisons, reached after '!', '=', '<' or
               // '>'. It accepts '=' as kind 16, so a lone '!' or '=' matches nothing.
               case 28:
                  if (curChar == 61 && kind > 16)
                     kind = 16;
                  break;
               case 29:
                  if (curChar == 61)
                     jjCheckNAdd(28);
                  break;
               case 30:
                  if (curChar == 33)
                     jjCheckNAdd(28);
                  break;
               case 31:
                  if ((0x5000000000000000L & l) != 0L && kind > 16)
                     kind = 16;
                  break;
               case 32:
                  if (curChar == 60)
                     jjCheckNAdd(28);
                  break;
               case 33:
                  if (curChar == 62)
                     jjCheckNAdd(28);
                  break;
               case 34:
                  if ((0x840000000000L & l) != 0L && kind > 21)
                     kind = 21;
                  break;
               // Reached only from state 37 after a backslash. A '"' here re-enters the string
               // body, so a quote preceded by a backslash does not end the literal.
               case 35:
                  if (curChar == 34)
                     jjCheckNAddStates(3, 5);
                  break;
               // String body below code 64. The mask 0x7ffffffb00000000L has bits 32 to 62 set
               // except bit 34, the '"', and no bit below 32, so control characters such as a line
               // break cannot appear between the quotes. Each accepted character re-adds 36, 37
               // and 38, so the next character may be more text, a backslash or the closing quote.
               case 36:
                  if ((0x7ffffffb00000000L & l) != 0L)
                     jjCheckNAddStates(3, 5);
                  break;
               // The closing quote ends kind 22; the match covers both quotes and everything
               // between them.
               case 38:
                  if (curChar == 34 && kind > 22)
                     kind = 22;
                  break;
               case 39:
                  if (curChar != 46)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 41:
                  if (curChar == 36)
                     jjstateSet[jjnewStateCnt++] = 42;
                  break;
               // After '$' a '.' starts kind 32 here. In the 64 to 127 branch a name character
               // does the same, and state 43 then extends the run with digits, '.' and name
               // characters.
               case 42:
                  if (curChar != 46)
                     break;
                  if (kind > 32)
                     kind = 32;
                  jjCheckNAdd(43);
                  break;
               case 43:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 32)
                     kind = 32;
                  jjCheckNAdd(43);
                  break;
               case 44:
                  if (curChar == 37)
                     jjstateSet[jjnewStateCnt++] = 45;
                  break;
               // Same scheme for '%', with kind 33 and continuation state 46.
               case 45:
                  if (curChar != 46)
                     break;
                  if (kind > 33)
                     kind = 33;
                  jjCheckNAdd(46);
                  break;
               case 46:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 33)
                     kind = 33;
                  jjCheckNAdd(46);
                  break;
               case 47:
                  if (curChar == 38)
                     jjstateSet[jjnewStateCnt++] = 48;
                  break;
               // Same scheme for '&', with kind 34 and continuation state 49.
               case 48:
                  if (curChar != 46)
                     break;
                  if (kind > 34)
                     kind = 34;
                  jjCheckNAdd(49);
                  break;
               case 49:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 34)
                     kind = 34;
                  jjCheckNAdd(49);
                  break;
               // Final step shared by the chains of several fixed words that end in the digit '2'
               // (code 50); it accepts them as kind 7.
               case 70:
                  if (curChar == 50 && kind > 7)
                     kind = 7;
                  break;
               // The resume states 89, 249, 342, 348 and 412 behave like state 40 on digits and
               // '.'. A word prefix followed by a digit, such as 'i' then '1', therefore becomes a
               // kind 25 name.
               case 89:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 249:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 342:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 348:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 412:
                  if ((0x3ff400000000000L & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 449:
                  if (curChar == 47)
                     jjAddStates(6, 7);
                  break;
               // A second '/' opens a line comment. jjnextStates[8..10] adds the body state 451
               // and the end states 452 and 454.
               case 450:
                  if (curChar == 47)
                     jjCheckNAddStates(8, 10);
                  break;
               // Any code below 64 except line feed (10) and carriage return (13), the bits of
               // 0x2400L, keeps the comment going.
               case 451:
                  if ((~0x2400L & l) != 0L)
                     jjCheckNAddStates(8, 10);
                  break;
               // A line feed or carriage return ends the comment as kind 5, and the line break is
               // part of the match.
               case 452:
                  if ((0x2400L & l) != 0L && kind > 5)
                     kind = 5;
                  break;
               // Together with 454: a carriage return also moves to 453, so that a following line
               // feed extends the match. For CR LF, kind 5 is recorded at the CR and again one
               // position later at the LF, and the later, longer match is kept.
               case 453:
                  if (curChar == 10 && kind > 5)
                     kind = 5;
                  break;
               case 454:
                  if (curChar == 13)
                     jjstateSet[jjnewStateCnt++] = 453;
                  break;
               // A '*' after '/' opens a block comment. 456 takes characters other than '*' (every
               // bit but 42), and 457 watches for a '*'.
               case 455:
                  if (curChar == 42)
                     jjCheckNAddTwoStates(456, 457);
                  break;
               case 456:
                  if ((~0x40000000000L & l) != 0L)
                     jjCheckNAddTwoStates(456, 457);
                  break;
               // After the '*' seen here, jjnextStates[11..12] offers 458 to continue the body and
               // 460 to finish.
               case 457:
                  if (curChar == 42)
                     jjAddStates(11, 12);
                  break;
               // A character other than '/' after that '*' returns to the body through 459 and
               // re-arms 457. 459 then behaves like 456.
               case 458:
                  if ((~0x800000000000L & l) != 0L)
                     jjCheckNAddTwoStates(459, 457);
                  break;
               case 459:
                  if ((~0x40000000000L & l) != 0L)
                     jjCheckNAddTwoStates(459, 457);
                  break;
               // A '/' right after the '*' seen by 457 ends the block comment as kind 6.
               case 460:
                  if (curChar == 47 && kind > 6)
                     kind = 6;
                  break;
               case 461:
                  if ((0x280000000000L & l) == 0L)
                     break;
                  if (kind > 20)
                     kind = 20;
                  jjCheckNAdd(462);
                  break;
               // Digits reached through a sign, or the integer digits of a number, give kind 24
               // and keep 462 and 463 active so that a '.' may follow. For an unsigned number
               // state 466 also accepts with kind 23, which wins at equal length.
               case 462:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 24)
                     kind = 24;
                  jjCheckNAddTwoStates(462, 463);
                  break;
               // '.' leads to the fraction digits in 464, which give kind 24. The '.' itself
               // records no kind, so for '12.;' the match stays kind 23 at position 1 and the '.'
               // and ';' are backed up.
               case 463:
                  if (curChar == 46)
                     jjCheckNAdd(464);
                  break;
               case 464:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 24)
                     kind = 24;
                  jjCheckNAdd(464);
                  break;
               case 465:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 23)
                     kind = 23;
                  jjCheckNAddStates(0, 2);
                  break;
               // Plain digit runs stay kind 23; together with 462 this lets '12' end as kind 23
               // and '12.5' as kind 24.
               case 466:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 23)
                     kind = 23;
                  jjCheckNAdd(466);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // Codes 64 to 127 test bit curChar-64, since (curChar & 077) drops the 64. For example,
         // 'a' (97) tests bit 33.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // Fixed words are spelled by chains of one-character states. Each state accepts
               // exactly one character and pushes the next state, and the last one, here on 't',
               // sets kind 7. Chains may share a tail: 2, 124, 231 and 350 all move to 1 on 'l'.
               // Because the name state 40 gives kind 25 at the same length, the lower kind 7 wins
               // when a chain completes.
               case 1:
                  if (curChar == 116 && kind > 7)
                     kind = 7;
                  break;
               case 2:
               case 124:
               case 231:
               case 350:
                  if (curChar == 108)
                     jjCheckNAdd(1);
                  break;
               case 3:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 2;
                  break;
               case 4:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 3;
                  break;
               case 5:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 4;
                  break;
               case 6:
                  if (curChar == 82)
                     jjstateSet[jjnewStateCnt++] = 5;
                  break;
               case 7:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 6;
                  break;
               case 8:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 7;
                  break;
               case 9:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 8;
                  break;
               case 10:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 9;
                  break;
               case 11:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 10;
                  break;
               case 12:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 11;
                  break;
               // A name character (mask 0x7fffffe87ffffffL, shared by all name states here) starts
               // kind 25 in state 40. Separately, the first letter is dispatched into kind 7
               // chains. A letter with several words pushes a jjnextStates range, for example 'c'
               // pushes 426, 436, 439 and 448 from indices 13 to 16. A letter with a single word
               // pushes that chain's head directly.
               case 13:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 99)
                     jjAddStates(13, 16);
                  else if (curChar == 105)
                     jjAddStates(17, 19);
                  else if (curChar == 100)
                     jjAddStates(20, 27);
                  else if (curChar == 97)
                     jjAddStates(28, 35);
                  else if (curChar == 108)
                     jjAddStates(36, 37);
                  else if (curChar == 115)
                     jjAddStates(38, 44);
                  else if (curChar == 113)
                     jjAddStates(45, 49);
                  else if (curChar == 109)
                     jjAddStates(50, 54);
                  else if (curChar == 116)
                     jjAddStates(55, 56);
                  else if (curChar == 103)
                     jjAddStates(57, 60);
                  else if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 26;
                  else if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 22;
                  else if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 17;
                  else if (curChar == 106)
                     jjstateSet[jjnewStateCnt++] = 12;
                  break;
               case 14:
                  if (curChar == 110 && kind > 7)
                     kind = 7;
                  break;
               case 15:
                  if (curChar == 111)
                     jjCheckNAdd(14);
                  break;
               case 16:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 15;
                  break;
               case 17:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 16;
                  break;
               case 18:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 17;
                  break;
               case 19:
                  if (curChar == 101 && kind > 7)
                     kind = 7;
                  break;
               case 20:
                  if (curChar == 103)
                     jjCheckNAdd(19);
                  break;
               case 21:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 20;
                  break;
               // Resume state after a first 'r'. It acts as a name character like 40 and, on 'a',
               // also starts the chain through 21.
               case 22:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 21;
                  break;
               case 23:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 22;
                  break;
               case 24:
               case 388:
               case 437:
                  if (curChar == 110)
                     jjCheckNAdd(1);
                  break;
               // Resume states for the prefixes 'p','r' (25) and 'p' (26). Example: 'p','r','i'
               // leaves the literal matcher with kind 25 at position 1 and state 25. On 'i', state
               // 25 adds 40 for the name and 24 for the chain, so a later chain end can still win
               // as kind 7.
               case 25:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 24;
                  break;
               case 26:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 25;
                  break;
               case 27:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 26;
                  break;
               // String body for codes 64 to 127, under mask 0x3ffffffeffffffffL; like the branch
               // below 64, it re-adds 36, 37 and 38.
               case 36:
                  if ((0x3ffffffeffffffffL & l) != 0L)
                     jjAddStates(3, 5);
                  break;
               // A backslash (92) moves to 35, whose only exit is a '"', so a quote can sit inside
               // the literal.
               case 37:
                  if (curChar == 92)
                     jjstateSet[jjnewStateCnt++] = 35;
                  break;
               case 39:
                  if ((0x7fffffe87ffffffL & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               // General name loop: each name character records kind 25 and stays in 40. A word
               // accepted by the literal matcher and then extended here becomes a kind 25 name.
               case 40:
                  if ((0x7fffffe87ffffffL & l) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               // The same name characters continue the '$', '%' and '&' forms as kinds 32, 33 and
               // 34.
               case 42:
               case 43:
                  if ((0x7fffffe87ffffffL & l) == 0L)
                     break;
                  if (kind > 32)
                     kind = 32;
                  jjCheckNAdd(43);
                  break;
               case 45:
               case 46:
                  if ((0x7fffffe87ffffffL & l) == 0L)
                     break;
                  if (kind > 33)
                     kind = 33;
                  jjCheckNAdd(46);
                  break;
               case 48:
               case 49:
                  if ((0x7fffffe87ffffffL & l) == 0L)
                     break;
                  if (kind > 34)
                     kind = 34;
                  jjCheckNAdd(49);
                  break;
               case 50:
                  if (curChar == 103)
                     jjAddStates(57, 60);
                  break;
               case 51:
                  if (curChar == 115 && kind > 7)
                     kind = 7;
                  break;
               case 52:
               case 112:
               case 171:
               case 203:
               case 220:
                  if (curChar == 101)
                     jjCheckNAdd(51);
                  break;
               case 53:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 52;
                  break;
               case 54:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 53;
                  break;
               case 55:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 54;
                  break;
               case 56:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 55;
                  break;
               case 57:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 56;
                  break;
               case 58:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 57;
                  break;
               case 59:
                  if (curChar == 73)
                     jjstateSet[jjnewStateCnt++] = 58;
                  break;
               case 60:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 59;
                  break;
               case 61:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 60;
                  break;
               case 62:
                  if (curChar == 114 && kind > 7)
                     kind = 7;
                  break;
               case 63:
               case 186:
                  if (curChar == 116)
                     jjCheckNAdd(62);
                  break;
               case 64:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 63;
                  break;
               case 65:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 64;
                  break;
               case 66:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 65;
                  break;
               case 67:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 66;
                  break;
               case 68:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 67;
                  break;
               case 69:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 68;
                  break;
               case 71:
               case 191:
                  if (curChar == 114)
                     jjCheckNAdd(70);
                  break;
               case 72:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 71;
                  break;
               case 73:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 72;
                  break;
               case 74:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 73;
                  break;
               case 75:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 74;
                  break;
               case 76:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 75;
                  break;
               case 77:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 76;
                  break;
               case 78:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 77;
                  break;
               case 79:
                  if (curChar == 112 && kind > 7)
                     kind = 7;
                  break;
               case 80:
                  if (curChar == 117)
                     jjCheckNAdd(79);
                  break;
               case 81:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 80;
                  break;
               case 82:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 81;
                  break;
               case 83:
                  if (curChar == 116)
                     jjAddStates(55, 56);
                  break;
               case 84:
               case 136:
               case 272:
               case 287:
               case 413:
               case 422:
                  if (curChar == 115)
                     jjCheckNAdd(19);
                  break;
               case 85:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 84;
                  break;
               case 86:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 85;
                  break;
               case 87:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 86;
                  break;
               case 88:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 87;
                  break;
               // Resume state after a first 't'. On 'r' it pushes both 98 and 88, because two
               // fixed words share that second letter; later characters decide which chain
               // survives.
               case 89:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 98;
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 88;
                  break;
               case 90:
               case 147:
               case 261:
                  if (curChar == 109)
                     jjCheckNAdd(19);
                  break;
               case 91:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 90;
                  break;
               case 92:
                  if (curChar == 83)
                     jjstateSet[jjnewStateCnt++] = 91;
                  break;
               case 93:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 92;
                  break;
               case 94:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 93;
                  break;
               case 95:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 94;
                  break;
               case 96:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 95;
                  break;
               case 97:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 96;
                  break;
               case 98:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 97;
                  break;
               case 99:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 98;
                  break;
               case 100:
                  if (curChar == 109)
                     jjAddStates(50, 54);
                  break;
               case 101:
               case 307:
                  if (curChar == 97)
                     jjCheckNAdd(79);
                  break;
               case 102:
                  if (curChar == 112)
                     jjCheckNAdd(70);
                  break;
               case 103:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 102;
                  break;
               case 104:
                  if (curChar == 104 && kind > 7)
                     kind = 7;
                  break;
               case 105:
               case 162:
               case 317:
               case 427:
                  if (curChar == 99)
                     jjCheckNAdd(104);
                  break;
               case 106:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 105;
                  break;
               case 107:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 106;
                  break;
               case 108:
               case 346:
                  if (curChar == 105)
                     jjCheckNAdd(14);
                  break;
               case 109:
                  if (curChar == 120 && kind > 7)
                     kind = 7;
                  break;
               case 110:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 109;
                  break;
               case 111:
                  if (curChar == 113)
                     jjAddStates(45, 49);
                  break;
               case 113:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 112;
                  break;
               case 114:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 113;
                  break;
               case 115:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 114;
                  break;
               case 116:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 115;
                  break;
               case 117:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 116;
                  break;
               case 118:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 117;
                  break;
               case 119:
                  if (curChar == 73)
                     jjstateSet[jjnewStateCnt++] = 118;
                  break;
               case 120:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 119;
                  break;
               case 121:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 120;
                  break;
               case 122:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 121;
                  break;
               case 123:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 122;
                  break;
               case 125:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 124;
                  break;
               case 126:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 125;
                  break;
               case 127:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 126;
                  break;
               case 128:
                  if (curChar == 82)
                     jjstateSet[jjnewStateCnt++] = 127;
                  break;
               case 129:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 128;
                  break;
               case 130:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 129;
                  break;
               case 131:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 130;
                  break;
               case 132:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 131;
                  break;
               case 133:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 132;
                  break;
               case 134:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 133;
                  break;
               case 135:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 134;
                  break;
               case 137:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 136;
                  break;
               case 138:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 137;
                  break;
               case 139:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 138;
                  break;
               case 140:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 139;
                  break;
               case 141:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 140;
                  break;
               case 142:
                  if (curChar == 84)
                     jjstateSet[jjnewStateCnt++] = 141;
                  break;
               case 143:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 142;
                  break;
               case 144:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 143;
                  break;
               case 145:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 144;
                  break;
               case 146:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 145;
                  break;
               case 148:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 147;
                  break;
               case 149:
                  if (curChar == 83)
                     jjstateSet[jjnewStateCnt++] = 148;
                  break;
               case 150:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 149;
                  break;
               case 151:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 150;
                  break;
               case 152:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 151;
                  break;
               case 153:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 152;
                  break;
               case 154:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 153;
                  break;
               case 155:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 154;
                  break;
               case 156:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 155;
                  break;
               case 157:
                  if (curChar == 84)
                     jjstateSet[jjnewStateCnt++] = 156;
                  break;
               case 158:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 157;
                  break;
               case 159:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 158;
                  break;
               case 160:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 159;
                  break;
               case 161:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 160;
                  break;
               case 163:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 162;
                  break;
               case 164:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 163;
                  break;
               case 165:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 164;
                  break;
               case 166:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 165;
                  break;
               case 167:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 166;
                  break;
               case 168:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 167;
                  break;
               case 169:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 168;
                  break;
               case 170:
                  if (curChar == 115)
                     jjAddStates(38, 44);
                  break;
               case 172:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 171;
                  break;
               case 173:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 172;
                  break;
               case 174:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 173;
                  break;
               case 175:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 174;
                  break;
               case 176:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 175;
                  break;
               case 177:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 176;
                  break;
               case 178:
                  if (curChar == 73)
                     jjstateSet[jjnewStateCnt++] = 177;
                  break;
               case 179:
                  if (curChar == 104)
                     jjstateSet[jjnewStateCnt++] = 178;
                  break;
               case 180:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 179;
                  break;
               case 181:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 180;
                  break;
               case 182:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 181;
                  break;
               case 183:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 182;
                  break;
               case 184:
                  if (curChar == 114)
                     jjCheckNAdd(1);
                  break;
               case 185:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 184;
                  break;
               case 187:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 186;
                  break;
               case 188:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 187;
                  break;
               case 189:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 188;
                  break;
               case 190:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 189;
                  break;
               case 192:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 191;
                  break;
               case 193:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 192;
                  break;
               case 194:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 193;
                  break;
               case 195:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 194;
                  break;
               case 196:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 195;
                  break;
               case 197:
                  if (curChar == 104)
                     jjCheckNAdd(19);
                  break;
               case 198:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 197;
                  break;
               case 199:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 198;
                  break;
               case 200:
                  if (curChar == 67)
                     jjstateSet[jjnewStateCnt++] = 199;
                  break;
               case 201:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 200;
                  break;
               case 202:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 201;
                  break;
               case 204:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 203;
                  break;
               case 205:
                  if (curChar == 98)
                     jjstateSet[jjnewStateCnt++] = 204;
                  break;
               case 206:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 205;
                  break;
               case 207:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 206;
                  break;
               case 208:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 207;
                  break;
               case 209:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 208;
                  break;
               case 210:
                  if (curChar == 86)
                     jjstateSet[jjnewStateCnt++] = 209;
                  break;
               case 211:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 210;
                  break;
               case 212:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 211;
                  break;
               case 213:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 212;
                  break;
               case 214:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 213;
                  break;
               case 215:
                  if (curChar == 112)
                     jjCheckNAdd(1);
                  break;
               case 216:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 215;
                  break;
               case 217:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 216;
                  break;
               case 218:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 217;
                  break;
               case 219:
                  if (curChar == 108)
                     jjAddStates(36, 37);
                  break;
               case 221:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 220;
                  break;
               case 222:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 221;
                  break;
               case 223:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 222;
                  break;
               case 224:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 223;
                  break;
               case 225:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 224;
                  break;
               case 226:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 225;
                  break;
               case 227:
                  if (curChar == 73)
                     jjstateSet[jjnewStateCnt++] = 226;
                  break;
               case 228:
                  if (curChar == 100)
                     jjstateSet[jjnewStateCnt++] = 227;
                  break;
               case 229:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 228;
                  break;
               case 230:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 229;
                  break;
               case 232:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 231;
                  break;
               case 233:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 232;
                  break;
               case 234:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 233;
                  break;
               case 235:
                  if (curChar == 82)
                     jjstateSet[jjnewStateCnt++] = 234;
                  break;
               case 236:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 235;
                  break;
               case 237:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 236;
                  break;
               case 238:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 237;
                  break;
               case 239:
                  if (curChar == 100)
                     jjstateSet[jjnewStateCnt++] = 238;
                  break;
               case 240:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 239;
                  break;
               case 241:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 240;
                  break;
               case 242:
                  if (curChar == 97)
                     jjAddStates(28, 35);
                  break;
               case 243:
               case 333:
               case 363:
                  if (curChar == 116)
                     jjCheckNAdd(19);
                  break;
               case 244:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 243;
                  break;
               case 245:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 244;
                  break;
               case 246:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 245;
                  break;
               case 247:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 246;
                  break;
               case 248:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 247;
                  break;
               // Resume state after a first 'a'. Its 't' and 'g' branches push the heads of every
               // chain with that second letter; 'g' alone pushes six. The if/else pairs and the
               // separate ifs only add states, so all matching chains run side by side.
               case 249:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 330;
                  else if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 315;
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 322;
                  else if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 305;
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 285;
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 270;
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 259;
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 248;
                  break;
               case 250:
                  if (curChar == 101)
                     jjCheckNAdd(79);
                  break;
               case 251:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 250;
                  break;
               case 252:
                  if (curChar == 83)
                     jjstateSet[jjnewStateCnt++] = 251;
                  break;
               case 253:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 252;
                  break;
               case 254:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 253;
                  break;
               case 255:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 254;
                  break;
               case 256:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 255;
                  break;
               case 257:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 256;
                  break;
               case 258:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 257;
                  break;
               case 259:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 258;
                  break;
               case 260:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 259;
                  break;
               case 262:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 261;
                  break;
               case 263:
                  if (curChar == 83)
                     jjstateSet[jjnewStateCnt++] = 262;
                  break;
               case 264:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 263;
                  break;
               case 265:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 264;
                  break;
               case 266:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 265;
                  break;
               case 267:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 266;
                  break;
               case 268:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 267;
                  break;
               case 269:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 268;
                  break;
               case 270:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 269;
                  break;
               case 271:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 270;
                  break;
               case 273:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 272;
                  break;
               case 274:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 273;
                  break;
               case 275:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 274;
                  break;
               case 276:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 275;
                  break;
               case 277:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 276;
                  break;
               case 278:
                  if (curChar == 84)
                     jjstateSet[jjnewStateCnt++] = 277;
                  break;
               case 279:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 278;
                  break;
               case 280:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 279;
                  break;
               case 281:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 280;
                  break;
               case 282:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 281;
                  break;
               case 283:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 282;
                  break;
               case 284:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 283;
                  break;
               case 285:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 284;
                  break;
               case 286:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 285;
                  break;
               case 288:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 287;
                  break;
               case 289:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 288;
                  break;
               case 290:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 289;
                  break;
               case 291:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 290;
                  break;
               case 292:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 291;
                  break;
               case 293:
                  if (curChar == 84)
                     jjstateSet[jjnewStateCnt++] = 292;
                  break;
               case 294:
                  if (curChar == 121)
                     jjstateSet[jjnewStateCnt++] = 293;
                  break;
               case 295:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 294;
                  break;
               case 296:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 295;
                  break;
               case 297:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 296;
                  break;
               case 298:
                  if (curChar == 81)
                     jjstateSet[jjnewStateCnt++] = 297;
                  break;
               case 299:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 298;
                  break;
               case 300:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 299;
                  break;
               case 301:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 300;
                  break;
               case 302:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 301;
                  break;
               case 303:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 302;
                  break;
               case 304:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 303;
                  break;
               case 305:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 304;
                  break;
               case 306:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 305;
                  break;
               case 308:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 307;
                  break;
               case 309:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 308;
                  break;
               case 310:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 309;
                  break;
               case 311:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 310;
                  break;
               case 312:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 311;
                  break;
               case 313:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 312;
                  break;
               case 314:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 313;
                  break;
               case 315:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 314;
                  break;
               case 316:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 315;
                  break;
               case 318:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 317;
                  break;
               case 319:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 318;
                  break;
               case 320:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 319;
                  break;
               case 321:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 320;
                  break;
               case 322:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 321;
                  break;
               case 323:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 322;
                  break;
               case 324:
                  if (curChar == 104)
                     jjCheckNAdd(70);
                  break;
               case 325:
                  if (curChar == 99)
                     jjstateSet[jjnewStateCnt++] = 324;
                  break;
               case 326:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 325;
                  break;
               case 327:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 326;
                  break;
               case 328:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 327;
                  break;
               case 329:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 328;
                  break;
               case 330:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 329;
                  break;
               case 331:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 330;
                  break;
               case 332:
                  if (curChar == 100)
                     jjAddStates(20, 27);
                  break;
               case 334:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 333;
                  break;
               case 335:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 334;
                  break;
               case 336:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 335;
                  break;
               case 337:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 336;
                  break;
               case 338:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 337;
                  break;
               case 339:
                  if (curChar == 103)
                     jjstateSet[jjnewStateCnt++] = 338;
                  break;
               case 340:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 339;
                  break;
               case 341:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 340;
                  break;
               // Resume state after a first 'd'. 'e' pushes four chain heads (399, 386, 374, 361),
               // 'i' pushes two, and 'u' and 'o' one each.
               case 342:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 403;
                  else if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 399;
                  else if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 348;
                  else if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 344;
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 386;
                  else if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 341;
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 374;
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 361;
                  break;
               case 343:
                  if (curChar == 102 && kind > 7)
                     kind = 7;
                  break;
               case 344:
                  if (curChar == 102)
                     jjstateSet[jjnewStateCnt++] = 343;
                  break;
               case 345:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 344;
                  break;
               case 347:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 346;
                  break;
               // Reached both from 342 on 'o' and as the resume state once kind 9 has been
               // accepted. A longer word that begins with kind 9's two letters therefore continues
               // along the chain through 347.
               case 348:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 109)
                     jjstateSet[jjnewStateCnt++] = 347;
                  break;
               case 349:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 348;
                  break;
               case 351:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 350;
                  break;
               case 352:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 351;
                  break;
               case 353:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 352;
                  break;
               case 354:
                  if (curChar == 82)
                     jjstateSet[jjnewStateCnt++] = 353;
                  break;
               case 355:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 354;
                  break;
               case 356:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 355;
                  break;
               case 357:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 356;
                  break;
               case 358:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 357;
                  break;
               case 359:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 358;
                  break;
               case 360:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 359;
                  break;
               case 361:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 360;
                  break;
               case 362:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 361;
                  break;
               case 364:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 363;
                  break;
               case 365:
                  if (curChar == 98)
                     jjstateSet[jjnewStateCnt++] = 364;
                  break;
               case 366:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 365;
                  break;
               case 367:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 366;
                  break;
               case 368:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 367;
                  break;
               case 369:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 368;
                  break;
               case 370:
                  if (curChar == 65)
                     jjstateSet[jjnewStateCnt++] = 369;
                  break;
               case 371:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 370;
                  break;
               case 372:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 371;
                  break;
               case 373:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 372;
                  break;
               case 374:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 373;
                  break;
               case 375:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 374;
                  break;
               case 376:
                  if (curChar == 108)
                     jjCheckNAdd(19);
                  break;
               case 377:
                  if (curChar == 98)
                     jjstateSet[jjnewStateCnt++] = 376;
                  break;
               case 378:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 377;
                  break;
               case 379:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 378;
                  break;
               case 380:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 379;
                  break;
               case 381:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 380;
                  break;
               case 382:
                  if (curChar == 86)
                     jjstateSet[jjnewStateCnt++] = 381;
                  break;
               case 383:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 382;
                  break;
               case 384:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 383;
                  break;
               case 385:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 384;
                  break;
               case 386:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 385;
                  break;
               case 387:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 386;
                  break;
               case 389:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 388;
                  break;
               case 390:
                  if (curChar == 100)
                     jjstateSet[jjnewStateCnt++] = 389;
                  break;
               case 391:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 390;
                  break;
               case 392:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 391;
                  break;
               case 393:
                  if (curChar == 100)
                     jjstateSet[jjnewStateCnt++] = 392;
                  break;
               case 394:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 393;
                  break;
               case 395:
                  if (curChar == 82)
                     jjstateSet[jjnewStateCnt++] = 394;
                  break;
               case 396:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 395;
                  break;
               case 397:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 396;
                  break;
               case 398:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 397;
                  break;
               case 399:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 398;
                  break;
               case 400:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 399;
                  break;
               case 401:
                  if (curChar == 121 && kind > 7)
                     kind = 7;
                  break;
               case 402:
                  if (curChar == 109)
                     jjCheckNAdd(401);
                  break;
               case 403:
                  if (curChar == 109)
                     jjstateSet[jjnewStateCnt++] = 402;
                  break;
               case 404:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 403;
                  break;
               case 405:
                  if (curChar == 105)
                     jjAddStates(17, 19);
                  break;
               case 406:
                  if (curChar == 99)
                     jjCheckNAdd(1);
                  break;
               case 407:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 406;
                  break;
               case 408:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 407;
                  break;
               case 409:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 408;
                  break;
               case 410:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 409;
                  break;
               case 411:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 410;
                  break;
               // Resume state after a first 'i'. 'n' pushes three chain heads (419, 416, 411)
               // besides continuing the name.
               case 412:
                  if ((0x7fffffe87ffffffL & l) != 0L)
                  {
                     if (kind > 25)
                        kind = 25;
                     jjCheckNAdd(40);
                  }
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 419;
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 416;
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 411;
                  break;
               case 414:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 413;
                  break;
               case 415:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 414;
                  break;
               case 416:
                  if (curChar == 118)
                     jjstateSet[jjnewStateCnt++] = 415;
                  break;
               case 417:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 416;
                  break;
               case 418:
                  if (curChar == 117)
                     jjCheckNAdd(1);
                  break;
               case 419:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 418;
                  break;
               case 420:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 419;
                  break;
               case 421:
                  if (curChar == 99)
                     jjAddStates(13, 16);
                  break;
               case 423:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 422;
                  break;
               case 424:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 423;
                  break;
               case 425:
                  if (curChar == 109)
                     jjstateSet[jjnewStateCnt++] = 424;
                  break;
               case 426:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 425;
                  break;
               case 428:
                  if (curChar == 116)
                     jjstateSet[jjnewStateCnt++] = 427;
                  break;
               case 429:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 428;
                  break;
               case 430:
                  if (curChar == 77)
                     jjstateSet[jjnewStateCnt++] = 429;
                  break;
               case 431:
                  if (curChar == 101)
                     jjstateSet[jjnewStateCnt++] = 430;
                  break;
               case 432:
                  if (curChar == 115)
                     jjstateSet[jjnewStateCnt++] = 431;
                  break;
               case 433:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 432;
                  break;
               case 434:
                  if (curChar == 112)
                     jjstateSet[jjnewStateCnt++] = 433;
                  break;
               case 435:
                  if (curChar == 109)
                     jjstateSet[jjnewStateCnt++] = 434;
                  break;
               case 436:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 435;
                  break;
               case 438:
                  if (curChar == 117)
                     jjstateSet[jjnewStateCnt++] = 437;
                  break;
               case 439:
                  if (curChar == 111)
                     jjstateSet[jjnewStateCnt++] = 438;
                  break;
               case 440:
                  if (curChar == 116)
                     jjCheckNAdd(401);
                  break;
               case 441:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 440;
                  break;
               case 442:
                  if (curChar == 108)
                     jjstateSet[jjnewStateCnt++] = 441;
                  break;
               case 443:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 442;
                  break;
               case 444:
                  if (curChar == 110)
                     jjstateSet[jjnewStateCnt++] = 443;
                  break;
               case 445:
                  if (curChar == 105)
                     jjstateSet[jjnewStateCnt++] = 444;
                  break;
               case 446:
                  if (curChar == 100)
                     jjstateSet[jjnewStateCnt++] = 445;
                  break;
               case 447:
                  if (curChar == 114)
                     jjstateSet[jjnewStateCnt++] = 446;
                  break;
               case 448:
                  if (curChar == 97)
                     jjstateSet[jjnewStateCnt++] = 447;
                  break;
               // Comment bodies accept every code from 64 to 127 without a mask test.
               case 451:
                  jjAddStates(8, 10);
                  break;
               case 456:
                  jjCheckNAddTwoStates(456, 457);
                  break;
               case 458:
               case 459:
                  jjCheckNAddTwoStates(459, 457);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Codes of 128 and up. The low byte selects one of four 64-bit words and a bit; for
         // example 0xE9 gives word 3, bit 41. Words 0 and 1 are zero in all three vectors, so a
         // character above 0xFF whose low byte is under 0x80 matches no state.
         int i1 = (curChar & 0xff) >> 6;
         long l1 = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // Characters in jjbitVec1 start or continue kind 25 names from every name state,
               // just as the letter mask does below 128.
               case 13:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 22:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 25:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 26:
               case 40:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               // Characters in jjbitVec0 continue a string body and re-add 36, 37 and 38.
               case 36:
                  if ((jjbitVec0[i1] & l1) != 0L)
                     jjAddStates(3, 5);
                  break;
               case 42:
               case 43:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 32)
                     kind = 32;
                  jjCheckNAdd(43);
                  break;
               case 45:
               case 46:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 33)
                     kind = 33;
                  jjCheckNAdd(46);
                  break;
               case 48:
               case 49:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 34)
                     kind = 34;
                  jjCheckNAdd(49);
                  break;
               case 89:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 249:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 342:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 348:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               case 412:
                  if ((jjbitVec1[i1] & l1) == 0L)
                     break;
                  if (kind > 25)
                     kind = 25;
                  jjCheckNAdd(40);
                  break;
               // Characters in jjbitVec2 continue line and block comment bodies.
               case 451:
                  if ((jjbitVec2[i1] & l1) != 0L)
                     jjAddStates(8, 10);
                  break;
               case 456:
                  if ((jjbitVec2[i1] & l1) != 0L)
                     jjCheckNAddTwoStates(456, 457);
                  break;
               case 458:
               case 459:
                  if ((jjbitVec2[i1] & l1) != 0L)
                     jjCheckNAddTwoStates(459, 457);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // Commits the best kind for this character. Each later round that accepts overwrites
      // jjmatchedKind and jjmatchedPos, so the final values describe the longest match. kind is
      // then reset for the next round.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      // curPos now counts the characters consumed, which is the value this method returns.
      ++curPos;
      // Swaps the halves. i takes the end of the states just added, jjnewStateCnt drops to the old
      // start, and startsAt becomes the base of the other half. Example, first round: startsAt 0
      // with two states added at 467 and 468 gives i = 469, jjnewStateCnt = 0 and startsAt = 467.
      // If nothing was added, i equals startsAt and the scan ends.
      if ((i = jjnewStateCnt) == (startsAt = 467 - (jjnewStateCnt = startsAt)))
         return curPos;
      // End of input stops the scan; the count read so far is returned and any recorded match
      // stands.
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Flattened lists of successor states. jjAddStates and jjCheckNAddStates take an inclusive index
 * range into this table; for example, (3, 5) yields 36, 37 and 38 for a string body.
 */
static final int[] jjnextStates = {
   466, 462, 463, 36, 37, 38, 450, 455, 451, 452, 454, 458, 
   460, 426, 436, 439, 448, 412, 417, 420, 342, 345, 349, 362, 
   375, 387, 400, 404, 249, 260, 271, 286, 306, 316, 323, 331, 
   230, 241, 183, 185, 190, 196, 202, 214, 218, 123, 135, 146, 
   161, 169, 101, 103, 107, 108, 110, 89, 99, 61, 69, 78, 
   82, 
};
/**
 * Indexed by kind. A non-null entry is that kind's fixed text and becomes the token image
 * directly, while null means jjFillToken reads the image back with GetImage.
 */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, null, "while", "do", "end", "if", "then", 
"else", "procedure", "return", null, "not", "and", "or", null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, "(", ",", ")", ";", ":=", 
"[", "]", "{", "}", };
/**
 * Only one lexical state exists, which is why SwitchTo accepts nothing but 0.
 */
public static final String[] lexStateNames = {
   "DEFAULT", 
};
/**
 * One bit per kind for those returned as tokens. 0xfff03ffff81L sets kinds 0, 7 to 25, and 32 to
 * 43; jjmatchedKind >> 6 always selects index 0.
 */
static final long[] jjtoToken = {
   0xfff03ffff81L, 
};
/**
 * Marks kinds 1 to 6 as skipped. getNextToken only consults jjtoToken, so any kind outside it is
 * dropped in the same way.
 */
static final long[] jjtoSkip = {
   0x7eL, 
};
/**
 * Supplies characters and token positions; it is replaced by ReInit.
 */
protected SimpleCharStream input_stream;
/**
 * One stamp per automaton state (467 in all), compared with jjround by jjCheckNAdd.
 */
private final int[] jjrounds = new int[467];
/**
 * Two halves of 467 slots: one holds the states for the current character and the other collects
 * those for the next. jjMoveNfa_0 swaps their roles each round.
 */
private final int[] jjstateSet = new int[2 * 467];
/**
 * The character under examination, shared by the literal matcher and the automaton. Each step
 * reads the next character before handing off, so the callee starts with the character its caller
 * could not use.
 */
protected char curChar;
/**
 * Relies on default field values. jjround and every jjrounds entry start at 0, and the first
 * ++jjround makes the counter 1, so no state looks already added.
 */
public ScriptJavaCCTokenManager(SimpleCharStream stream)
{
   input_stream = stream;
}
/**
 * SwitchTo throws TokenMgrError for any state other than 0.
 */
public ScriptJavaCCTokenManager(SimpleCharStream stream, int lexState)
{
   this(stream);
   SwitchTo(lexState);
}
/**
 * Prepares the instance for a new stream by resetting the counters and round stamps that
 * jjMoveNfa_0 relies on. jjmatchedKind needs no reset here because getNextToken sets it for each
 * token.
 */
public void ReInit(SimpleCharStream stream)
{
   jjnewStateCnt = 0;
   jjmatchedPos = 0;
   curLexState = defaultLexState;
   input_stream = stream;
   ReInitRounds();
}
/**
 * jjround restarts at 0x80000001 and every stamp at 0x80000000, one below it, so each state counts
 * as not yet added in the next round.
 */
private void ReInitRounds()
{
   int i;
   jjround = 0x80000001;
   for (i = 467; i-- > 0;)
      jjrounds[i] = 0x80000000;
}
/**
 * Same as ReInit(stream), then switches lexical state, which throws for anything but 0.
 */
public void ReInit(SimpleCharStream stream, int lexState)
{
   ReInit(stream);
   SwitchTo(lexState);
}
/**
 * Only lexical state 0 exists, so any other value throws and leaves curLexState unchanged.
 */
public void SwitchTo(int lexState)
{
   if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
   else
      curLexState = lexState;
}

/**
 * Builds a Token for jjmatchedKind from the stream's current token text and positions. It must run
 * after getNextToken has backed the stream up to the end of the match, since GetImage and the end
 * line and column depend on that.
 */
protected Token jjFillToken()
{
   final Token t;
   final String curTokenImage;
   final int beginLine;
   final int endLine;
   final int beginColumn;
   final int endColumn;
   String im = jjstrLiteralImages[jjmatchedKind];
   // Fixed-text kinds reuse the table string; other kinds take the characters from token start to
   // match end.
   curTokenImage = (im == null) ? input_stream.GetImage() : im;
   beginLine = input_stream.getBeginLine();
   beginColumn = input_stream.getBeginColumn();
   endLine = input_stream.getEndLine();
   endColumn = input_stream.getEndColumn();
   // Token.newToken creates the object and kind is then set explicitly, followed by image and
   // positions.
   t = Token.newToken(jjmatchedKind);
   t.kind = jjmatchedKind;
   t.image = curTokenImage;

   t.beginLine = beginLine;
   t.endLine = endLine;
   t.beginColumn = beginColumn;
   t.endColumn = endColumn;

   return t;
}

/**
 * Never changed except through SwitchTo; it is passed into lexical error reports.
 */
int curLexState = 0;
int defaultLexState = 0;
/**
 * Write index into jjstateSet for the next character's states; jjMoveNfa_0 also uses it to carry
 * the start of the free half between rounds.
 */
int jjnewStateCnt;
/**
 * Current round number for the stamps in jjrounds; it is increased once per character examined.
 */
int jjround;
/**
 * Offset from the token start to the last character of the best match so far. It is set by
 * jjStopAtPos, jjStartNfaWithStates_0, the stop function and jjMoveNfa_0.
 */
int jjmatchedPos;
/**
 * Kind of the best match so far, or 0x7fffffff when nothing has matched yet.
 */
int jjmatchedKind;

/**
 * Returns the next token, looping past skipped matches. End of input at a token boundary yields a
 * kind 0 token. A point where no match was recorded throws TokenMgrError with the position and the
 * text read so far.
 */
public Token getNextToken() 
{
  Token matchedToken;
  int curPos = 0;

  EOFLoop :
  for (;;)
  {   
   try   
   {     
      // BeginToken marks the start of the token text and yields its first character.
      curChar = input_stream.BeginToken();
   }     
   catch(java.io.IOException e)
   {        
      // No characters remain at a token boundary, so kind 0 is reported as the end-of-input token.
      jjmatchedKind = 0;
      matchedToken = jjFillToken();
      return matchedToken;
   }
   // backup(0) leaves the stream where it is. If input ends inside the following loop, the outer
   // loop simply starts again with BeginToken.
   try { input_stream.backup(0);
      // Drops tab (9), line feed (10) and carriage return (13), the bits of 0x2600L, by restarting
      // the token at each one. The curChar <= 13 guard is needed because a long shift uses only
      // the low six bits: 'I' (73) would test bit 9 and be skipped. Spaces are not in this set;
      // they go through the automaton as kind 1.
      while (curChar <= 13 && (0x2600L & (1L << curChar)) != 0L)
         curChar = input_stream.BeginToken();
   }
   catch (java.io.IOException e1) { continue EOFLoop; }
   // Resets the shared result so that 0x7fffffff afterwards means neither matcher accepted
   // anything.
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   // curPos is the number of characters read for this token, including any read past the match.
   curPos = jjMoveStringLiteralDfa0_0();
   if (jjmatchedKind != 0x7fffffff)
   {
      // Characters read past the accepted match are pushed back. For example, '12.;' reads 4
      // characters for a match ending at jjmatchedPos 1, so 2 are backed up.
      if (jjmatchedPos + 1 < curPos)
         input_stream.backup(curPos - jjmatchedPos - 1);
      // jjmatchedKind >> 6 selects the long in jjtoToken and jjmatchedKind & 077 the bit within
      // it.
      if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
      {
         matchedToken = jjFillToken();
         return matchedToken;
      }
      else
      {
         // Skipped kinds produce no token; scanning continues with the next one.
         continue EOFLoop;
      }
   }
   // Error position, starting from the end of what the stream has read.
   int error_line = input_stream.getEndLine();
   int error_column = input_stream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   // Probes one more character to learn whether input has ended; if it has not, the probe is
   // pushed back at once.
   try { input_stream.readChar(); input_stream.backup(1); }
   catch (java.io.IOException e1) {
      // At end of input the text read before the failure is reported only when more than one
      // character was read.
      EOFSeen = true;
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
      // The reported position moves past the offending character: to column 0 of the next line
      // after a line break, otherwise one column to the right.
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   // Without end of input, one further backup is taken before GetImage collects the reported text;
   // with curPos at most 1 no stream text is used.
   if (!EOFSeen) {
      input_stream.backup(1);
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
   }
   // Throws with the position, the text before it and the character no state accepted; no token is
   // returned for this input.
   throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, TokenMgrError.LEXICAL_ERROR);
  }
}

/**
 * Appends state to the next character's set unless its jjrounds stamp shows it was already added
 * this round, so repeated transitions to one state add it only once.
 */
private void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Appends jjnextStates[start..end], both ends inclusive, without the stamp check; for example, (6,
 * 7) appends 450 and 455.
 */
private void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
/**
 * Adds two states through the stamp check, as the comment and number loops need both a body state
 * and an exit state.
 */
private void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}

/**
 * Inclusive range like jjAddStates, but through jjCheckNAdd so that states already added this
 * round are skipped; for example, (0, 2) adds 466, 462 and 463 for a first digit.
 */
private void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}

}
