/*
 * Checks the query engine's audience predicates against one sample event made of plain Kotlin maps
 * and lists. mapType tells Predicates how to read such values, and each predicate it builds is a
 * function applied to the event, or for the binary string ones to the raw map behind it. The cases
 * cover direct and plain comparisons, missing properties, array aggregates, the string-search
 * automaton and hashed string values.
 */
package com.welredor

import com.welredor.android.rhinoengine.MapPropertyObject
import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive
import com.welredor.queryengine.queries.FSMIdentifier
import com.welredor.queryengine.queries.Predicates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest
import java.util.Base64

/** J39: audience predicates over event properties. */
class PredicatesTest {
    /** Events as the engine reads them: nested maps and lists. */
    private val mapType = object : PropertyType<Any> {
        // Each accessor gives null for a value of the wrong kind instead of throwing; only
        // getProperty casts, and needs a map.
        override fun arrayIndex(p: Any, i: Int): Any? = (p as? List<*>)?.getOrNull(i)
        override fun arrayLength(p: Any): Int? = (p as? List<*>)?.size
        override fun asBoolean(p: Any): Boolean? = p as? Boolean
        // Any Number is widened, so the Int price 12000 compares as 12000.0.
        override fun asNumber(p: Any): Double? = (p as? Number)?.toDouble()
        override fun asPropertyObject(p: Any): PropertyObject<Any>? = (p as? Map<*, *>)?.let { MapPropertyObject(it) }
        override fun asString(p: Any): String? = p as? String
        override fun asTime(p: Any): Long? = (p as? Number)?.toLong()
        override fun getProperty(p: Any, path: List<String>): Any? = MapPropertyObject(p as Map<*, *>).getProperty(path)
    }

    /**
     * SHA-1 digesting and Base64 encoding are handed in as functions, so Predicates takes its
     * hashing from the caller.
     */
    private val predicates = Predicates(
        mapType,
        { MessageDigest.getInstance("SHA-1").digest(it) },
        { Base64.getEncoder().encodeToString(it) },
    )

    /**
     * The second extras element has no price, which the array tests rely on.
     */
    private val event = MapPropertyObject(
        mapOf(
            "car" to mapOf("make" to "Volvo", "price" to 12000, "tags" to listOf("diesel", "4wd")),
            "extras" to listOf(mapOf("price" to 2), mapOf("name" to "none"), mapOf("price" to 4)),
        )
    )

    @Test
    fun audiencePredicatesOverAnEvent() {
        assertTrue(predicates.propertyEqualDirect(listOf("car", "make"), QJsonPrimitive.QString("Volvo"))(event))
        assertFalse(predicates.propertyEqualDirect(listOf("car", "make"), QJsonPrimitive.QString("Saab"))(event))
        assertTrue(predicates.propertyGreaterDirect(listOf("car", "price"), 10000)(event))
        // Both bounds must hold on the one property: 12000 lies between 10000 and 20000, but not
        // between 20000 and 30000.
        val priceBetween = Predicates.allPredicates<Any>(listOf("car", "price"), listOf(predicates.isGreater(10000.0), predicates.isLess(20000.0)))
        assertTrue(priceBetween(event))
        assertFalse(Predicates.allPredicates<Any>(listOf("car", "price"), listOf(predicates.isGreater(20000.0), predicates.isLess(30000.0)))(event))
        // A missing property fails even with no predicates to check.
        assertFalse(Predicates.allPredicates<Any>(listOf("car", "color"), emptyList())(event))
        // One match is enough: "olv" occurs in the make though "xx" does not.
        assertTrue(Predicates.anyPredicate<Any>(listOf("car", "make"), listOf(predicates.isSubstring("xx"), predicates.isSubstring("olv")))(event))
    }

    @Test
    fun missingPropertiesInPlainAndDirectPredicates() {
        // Through evaluatePropertyPredicate a missing property is false, the Direct form is true.
        assertFalse(predicates.propertyNotEqualLitRef("Saab", listOf("car", "color"))(event))
        assertTrue(predicates.propertyNotEqualLitRefDirect("Saab", listOf("car", "color"))(event))
        // A missing time counts as 0 in the Direct time comparisons.
        assertTrue(predicates.timeLessDirect(listOf("time"), 5)(event))
        // Counted as 0, a missing time is less than 5 but not less than 0.
        assertFalse(predicates.timeLessDirect(listOf("time"), 0)(event))
        assertFalse(predicates.timeLess(5)(event))
        // A missing property passes a threshold of -1 but not one of 1.
        assertTrue(predicates.propertyGreaterEqualDirect(listOf("car", "color"), -1)(event))
        assertFalse(predicates.propertyGreaterEqualDirect(listOf("car", "color"), 1)(event))
    }

    @Test
    fun arrays() {
        assertTrue(predicates.propertyContains(listOf("car", "tags"), QJsonPrimitive.QString("4wd"))(event))
        assertFalse(predicates.propertyContains(listOf("car", "tags"), QJsonPrimitive.QString("petrol"))(event))
        val empty = MapPropertyObject(mapOf("tags" to emptyList<String>()))
        // An empty list is taken to contain QNull.
        assertTrue(predicates.propertyContains(listOf("tags"), QJsonPrimitive.QNull)(empty))
        // An element without a number still counts in the mean's divisor.
        assertEquals(2.0, predicates.arrayMean(listOf("extras"), listOf("price"), Predicates.identity(), { true })(event))
        // Only 2 and 4 are numbers, so the sum is 6.0 and the mean 6.0 over 3 elements is 2.0.
        assertEquals(6.0, predicates.arraySum(listOf("extras"), listOf("price"), Predicates.identity(), { true })(event))
        assertEquals(3.0, predicates.arrayLength(listOf("extras"), Predicates.identity(), { true })(event))
        // car is a map, not an array, so it has no length.
        assertEquals(null, predicates.arrayLength(listOf("car"), Predicates.identity(), { true })(event))
    }

    @Test
    fun stringSearchAndHashedValues() {
        // "he": 0 -h-> 1 -e-> 2, a failure on state 1 falls back to the root.
        val fsm = FSMIdentifier(listOf("h", "e", ""), listOf(listOf(1), listOf(2), emptyList()), listOf(0, 0, 0), listOf(false, false, true))
        // The input's case is ignored, a repeated h still leads on to e, and another letter
        // between h and e breaks the match.
        assertTrue(Predicates.matchesAhoCorasick(fsm, "THE"))
        assertTrue(Predicates.matchesAhoCorasick(fsm, "hhe"))
        assertFalse(Predicates.matchesAhoCorasick(fsm, "hxe"))
        assertTrue(predicates.propertyAhoCorasickSearchDirect(listOf("car", "make"), FSMIdentifier(listOf("v", "o", ""), listOf(listOf(1), listOf(2), emptyList()), listOf(0, 0, 0), listOf(false, false, true)))(event))

        val hash = predicates.hashPrefix("Volvo")
        // The binary predicates below compare this 8-character hash with the make.
        assertEquals(8, hash.length)
        // binaryStringEquals is applied to the raw root map, not to the MapPropertyObject.
        assertTrue(predicates.binaryStringEquals(hash, listOf("car", "make"))(event.getProperty(emptyList())))
        assertTrue(predicates.binaryStringArrayContainsDirect(listOf("car", "make"), listOf("nothing0", hash))(event))
        // Not-equals holds for a property the event lacks.
        assertTrue(predicates.binaryStringNotEquals(hash, listOf("car", "model"))(event.getProperty(emptyList())))
    }
}
