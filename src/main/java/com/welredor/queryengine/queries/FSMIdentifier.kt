package com.welredor.queryengine.queries

import kotlinx.serialization.Serializable

/**
 * An Aho-Corasick automaton: per state the characters it has transitions for (alphabets), their
 * target states (transitions), its failure link and whether it ends a match (terminal).
 */
@Serializable
data class FSMIdentifier(
    val alphabets: List<String>,
    val transitions: List<List<Int>>,
    val failure: List<Int>,
    val terminal: List<Boolean>,
)
