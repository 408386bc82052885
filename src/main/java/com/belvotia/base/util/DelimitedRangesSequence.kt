/*
 * Lazily splits input into the ranges between delimiter matches, ending with the range after the
 * last match. The iterator works one range ahead: calcNext fills nextItem and sets nextState, and
 * both hasNext and next call it only when the state is unknown, so repeated hasNext calls do not
 * skip ranges. startIndex and limit are fixed at 0, so scanning starts at index 0 and no count
 * limit applies.
 */
package com.belvotia.base.util

/**
 * The pair is read as the match start and the match length, and null means there is no further
 * match.
 */
internal typealias MatchFinder =
        ((input: CharSequence, startIndex: Int) -> Pair<Int, Int>?)

internal class DelimitedRangesSequence(
    private val input: CharSequence,
    private val getNextMatch: MatchFinder
) : Sequence<IntRange> {
    private val startIndex = 0
    private val limit = 0
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: IntRange? = null
        var nextSearchIndex: Int = startIndex.coerceIn(0, input.length)
        var nextIndex: Int = nextSearchIndex

        private fun calcNext() {
            if (nextIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                if (limit > 0 && ++counter >= limit || nextIndex > input.length) {
                    nextItem = nextSearchIndex..input.lastIndex
                    nextIndex = -1
                } else {
                    var matchResult = getNextMatch(input, nextIndex)
                    if (matchResult == null) {
                        nextItem = nextSearchIndex..input.lastIndex
                        nextIndex = -1
                    } else {
                        nextItem = if (matchResult.first == Int.MIN_VALUE) {
                            IntRange.EMPTY
                        } else {
                            // For "a,b" with a finder matching commas, the match (1, 1) gives 0..0
                            // and moves nextSearchIndex to 2. The next call finds no match and
                            // emits 2..2.
                            nextSearchIndex..matchResult.first - 1
                        }
                        nextSearchIndex = matchResult.first + matchResult.second
                        // Next time start scanning one tick further if the match is zero-width to avoid endless loop
                        nextIndex = nextSearchIndex + if (matchResult.second == 0) 1 else 0
                    }
                }
                nextState = 1
            }
        }

        var counter = 0

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()
            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as IntRange
            // Reset so the following call computes the next range
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean  {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
