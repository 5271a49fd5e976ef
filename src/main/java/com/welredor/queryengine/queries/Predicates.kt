/*
 * Builds predicate and aggregate closures over events of the generic type P, reading properties by
 * path and converting them through the supplied PropertyType. Each factory inspects its literal or
 * reference once, when the closure is built, and the returned closure does only the per-event
 * conversion and comparison. The methods ending in Direct take a PropertyObject and read with
 * getProperty_, while the rest take a raw P? and go through resolveProperty, which handles both
 * PropertyObject and plain values. The array helpers, the time conversions and hashPrefix are
 * shared by many factories, and the companion object holds combinators, the Aho-Corasick matcher
 * and the comparison and reduction lambdas.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive
import java.util.Locale

/**
 * propertyType supplies the string, number, boolean, time, array and object conversions used
 * throughout; digest and encoder are used only by hashPrefix.
 */
class Predicates<P>(
  val propertyType: PropertyType<P>,
  val digest: (ByteArray) -> ByteArray,
  val encoder: (ByteArray) -> String
) {
  /**
   * Fixed path read by toTime, so the time predicates without a property argument always look at
   * the event's "time" property.
   */
  val timePath = listOf("time")

  val notBoolean: (Boolean) -> Boolean = { boolean -> !boolean }

  /**
   * Each literal kind picks its own conversion of the event: a QLong 3 is compared as 3.0, so it
   * matches an event whose number is 3.0; a QNull literal matches only a null event, not a missing
   * or unconvertible value.
   */
  fun isEqual(literal: QJsonPrimitive): (P?) -> Boolean {
    return { event ->
      when (literal) {
        is QJsonPrimitive.QString -> toStringValue(event) == literal.value
        is QJsonPrimitive.QDouble -> toDouble(event) == literal.value
        is QJsonPrimitive.QLong -> toDouble(event) == literal.value.toDouble()
        is QJsonPrimitive.QBoolean -> toBoolean(event) == literal.value
        is QJsonPrimitive.QNull -> event == null
      }
    }
  }

  /**
   * Plain negation of isEqual, so a null event with a QString literal yields true, because
   * toStringValue(null) is null and differs from the literal's value.
   */
  fun isNotEqual(literal: QJsonPrimitive): (P?) -> Boolean {
    val eq = isEqual(literal)
    return { v ->
      !eq(v)
    }
  }

  /**
   * A null event never equals the non-null ref, so that branch always yields false.
   */
  fun isEqualLitRef(ref: String): (P?) -> Boolean {
    return { event ->
      if (event != null) {
        toStringValue(event) == ref
      } else {
        event == ref
      }
    }
  }

  /**
   * An event whose string form is null counts as not equal, as does a null event, so this is the
   * exact complement of isEqualLitRef.
   */
  fun isNotEqualLitRef(ref: String): (P?) -> Boolean {
    return { event ->
      if (event != null) {
        toStringValue(event).let { it == null || it != ref }
      } else {
        event != ref
      }
    }
  }

  /**
   * An event with no numeric value fails this and every other numeric ordering test, so isGreater
   * and isLessEqual can both be false for the same event.
   */
  fun isGreater(lit: Double): (P?) -> Boolean {
    return { event ->
      val underlying = toDouble(event)
      underlying != null && underlying > lit
    }
  }

  fun isGreaterEqual(lit: Double): (P?) -> Boolean {
    return { event ->
      val underlying = toDouble(event)
      underlying != null && underlying >= lit
    }
  }

  fun isLess(lit: Double): (P?) -> Boolean {
    return { event ->
      val underlying = toDouble(event)
      underlying != null && underlying < lit
    }
  }

  fun isLessEqual(lit: Double): (P?) -> Boolean {
    return { event ->
      val underlying = toDouble(event)
      underlying != null && underlying <= lit
    }
  }

  /**
   * With an empty ref any event that has a string form matches, since every string contains the
   * empty string.
   */
  fun isSubstring(ref: String): (P?) -> Boolean {
    return { event ->
      event != null && propertyType.asString(event)?.contains(ref) == true
    }
  }

  /**
   * The property is resolved first, so with a QNull literal an event lacking the property, or a
   * null event, yields true.
   */
  fun propertyEqual(property: List<String>, literal: QJsonPrimitive): (P?) -> Boolean {
    return { event ->
      val value = resolveProperty(event, property)
      when (literal) {
        is QJsonPrimitive.QString -> toStringValue(value) == literal.value
        is QJsonPrimitive.QDouble -> toDouble(value) == literal.value
        is QJsonPrimitive.QLong -> toDouble(value) == literal.value.toDouble()
        is QJsonPrimitive.QBoolean -> toBoolean(value) == literal.value
        is QJsonPrimitive.QNull -> value == null
        else -> throw IllegalArgumentException(
          "invalid property type when comparing properties [$literal]"
        )
      }
    }
  }

  /**
   * Unlike propertyEqual, a null event yields false even for a QNull literal, because the elvis
   * fallback applies before any comparison.
   */
  fun propertyEqualDirect(property: List<String>, literal: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event?.let { e ->
        val value = e.getProperty_(property)
        when (literal) {
          is QJsonPrimitive.QString -> toStringValue(value) == literal.value
          is QJsonPrimitive.QDouble -> toDouble(value) == literal.value
          is QJsonPrimitive.QLong -> toDouble(value) == literal.value.toDouble()
          is QJsonPrimitive.QBoolean -> toBoolean(value) == literal.value
          is QJsonPrimitive.QNull -> value == null
          else -> throw IllegalArgumentException(
            "invalid property type when comparing properties [$literal]"
          )
        }
      }
        ?: false
    }
  }

  /**
   * Negates propertyEqual, so an event missing the property yields false for a QNull literal and
   * true for every other literal kind.
   */
  fun propertyNotEqual(property: List<String>, literal: QJsonPrimitive): (P?) -> Boolean {
    val eq = propertyEqual(property, literal)
    return { v ->
      !eq(v)
    }
  }

  /**
   * Negates propertyEqualDirect, so a null event always yields true here.
   */
  fun propertyNotEqualDirect(property: List<String>, literal: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
    val eq = propertyEqualDirect(property, literal)
    return { v ->
      !eq(v)
    }
  }

  /**
   * evaluatePropertyPredicate returns false before eq runs when the property is missing.
   */
  fun propertyEqualLitRef(ref: String, property: List<String>): (P?) -> Boolean {
    val eq: (P?) -> Boolean = { toStringValue(it) == ref }
    return evaluatePropertyPredicate(property, eq)
  }

  /**
   * A null event yields false; a present event whose property has no string form also yields
   * false, since null never equals ref.
   */
  fun propertyEqualLitRefDirect(ref: String, property: List<String>): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event?.let { e ->
        val value = e.getProperty_(property)
        toStringValue(value) == ref
      }
        ?: false
    }
  }

  /**
   * A missing property yields false, not true, because evaluatePropertyPredicate never calls f
   * with a null value.
   */
  fun propertyNotEqualLitRef(ref: String, property: List<String>): (P?) -> Boolean {
    val f: (P?) -> Boolean = { toStringValue(it) != ref }
    return evaluatePropertyPredicate(property, f)
  }

  /**
   * A null event yields false, while a present event whose property has no string form yields
   * true.
   */
  fun propertyNotEqualLitRefDirect(ref: String, property: List<String>): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event?.let { e ->
        val value = e.getProperty_(property)
        toStringValue(value) != ref
      }
        ?: false
    }
  }

  /**
   * The element test is chosen by literal kind at build time; every kind but QNull rejects null
   * elements, so with QNull an empty array matches (anyElementMatches tests it as one null
   * element) and with a QString it does not.
   */
  fun propertyContains(property: List<String>, literal: QJsonPrimitive): (P?) -> Boolean {
    val asserts: (P?) -> Boolean =
      when (literal) {
        is QJsonPrimitive.QString -> ({ v: P? ->
          v != null && toStringValue(v) == literal.value
        })
        is QJsonPrimitive.QDouble -> ({ v: P? ->
          v != null && toDouble(v) == literal.value
        })
        is QJsonPrimitive.QLong -> ({ v: P? ->
          v != null && toDouble(v) == literal.value.toDouble()
        })
        is QJsonPrimitive.QBoolean -> ({ v: P? ->
          v != null && toBoolean(v) == literal.value
        })
        is QJsonPrimitive.QNull -> ({ v: P? -> v == null })
      }
    return propertyContainsCheck(property, asserts)
  }

  /**
   * A missing or non-array property yields false; an empty array yields false as well, since
   * toStringValue(null) is null and never equals ref.
   */
  fun propertyContainsLitRefDirect(ref: String, property: List<String>): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event
        ?.getProperty_(property)
        ?.let { value ->
          anyElementMatches(value) { toStringValue(it) == ref }
        }
        ?: false
    }
  }

  /**
   * The event's property must resolve and have a string form containing ref.
   */
  fun propertySubString(ref: String, property: List<String>): (P?) -> Boolean {
    return evaluatePropertyPredicate(property) { v ->
      v != null && propertyType.asString(v)?.contains(ref) == true
    }
  }

  fun propertySubStringDirect(ref: String, property: List<String>): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event?.let { e ->
        val value = e.getProperty_(property)
        value != null && propertyType.asString(value)?.contains(ref) == true
      }
        ?: false
    }
  }

  /**
   * Literals other than String, Number or Boolean throw IllegalArgumentException when the
   * predicate is built, not when it is evaluated.
   */
  fun arrayContains(literal: Any?): (P?) -> Boolean {
    val asserts: (P?) -> Boolean =
      when (literal) {
        is String -> ({ v: P? ->
          toStringValue(v) == literal
        })
        is Number -> ({ v: P? ->
          toDouble(v) == literal.toDouble()
        })
        is Boolean -> ({ v: P? ->
          toBoolean(v) == literal
        })
        else -> throw IllegalArgumentException("invalid property type $literal")
      }
    // Here the event itself is treated as the array; a non-array event yields false.
    return { array ->
      array != null && anyElementMatches(array, asserts)
    }
  }

  /**
   * The event itself is the array, and each element is compared by its string form.
   */
  fun arrayContainsLitRef(ref: String): (P?) -> Boolean {
    return { array ->
      array != null && anyElementMatches(array) { activationValue ->
        toStringValue(activationValue) == ref
      }
    }
  }

  fun arrayContainsLitRefDirect(ref: String, property: List<String>): (PropertyObject<P>?) -> Boolean {
    return { event ->
      event
        ?.getProperty_(property)
        ?.let { value ->
          anyElementMatches(value) { toStringValue(it) == ref }
        }
        ?: false
    }
  }

  /**
   * A missing or non-numeric property yields false whatever the comparison.
   */
  fun propertyGreater(property: List<String>, rhs: Number): (P?) -> Boolean {
    return evaluatePropertyNumberPredicate(
      rhs,
      property,
      greaterCompare
    )
  }

  /**
   * The Direct comparisons treat a missing number as 0.0, so with rhs -1 an event lacking the
   * property yields true, and with rhs 1 it yields false.
   */
  fun propertyGreaterDirect(property: List<String>, rhs: Number): (PropertyObject<P>?) -> Boolean {
    return evaluatePropertyNumberPredicateDirect(
      rhs,
      property,
      greaterDirectCompare
    )
  }

  fun propertyGreaterEqual(property: List<String>, rhs: Number): (P?) -> Boolean {
    return evaluatePropertyNumberPredicate(
      rhs,
      property,
      greaterEqualCompare
    )
  }

  fun propertyGreaterEqualDirect(property: List<String>, rhs: Number): (PropertyObject<P>?) -> Boolean {
    return evaluatePropertyNumberPredicateDirect(
      rhs,
      property,
      greaterEqualDirectCompare
    )
  }

  fun propertyLess(property: List<String>, rhs: Number): (P?) -> Boolean {
    return evaluatePropertyNumberPredicate(
      rhs,
      property,
      lessCompare
    )
  }

  fun propertyLessDirect(property: List<String>, rhs: Number): (PropertyObject<P>?) -> Boolean {
    return evaluatePropertyNumberPredicateDirect(
      rhs,
      property,
      lessDirectCompare
    )
  }

  fun propertyLessEqual(property: List<String>, rhs: Number): (P?) -> Boolean {
    return evaluatePropertyNumberPredicate(
      rhs,
      property,
      lessEqualCompare
    )
  }

  fun propertyLessEqualDirect(property: List<String>, rhs: Number): (PropertyObject<P>?) -> Boolean {
    return evaluatePropertyNumberPredicateDirect(
      rhs,
      property,
      lessEqualDirectCompare
    )
  }

  // Time
  fun timeBetween(min: Number, max: Number): (P?) -> Boolean {
    // Both bounds are truncated with toLong and included, so timeBetween(1.9, 5) accepts times 1
    // through 5; an event without a time yields false.
    return { event ->
      val v = toTime(event)
      v?.let { isBetween(min.toLong(), max.toLong())(it) } ?: false
    }
  }

  /**
   * The literal is truncated with toLong, so 10.7 matches a time of 10.
   */
  fun timeEqual(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v == lit.toLong()
    }
  }

  /**
   * Despite the Direct suffix this takes a raw P? and resolves the given path; an event without a
   * time at that path yields false.
   */
  fun timeEqualDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      v != null && v == lit.toLong()
    }
  }

  /**
   * An event without a time yields false rather than true, so this is not the complement of
   * timeEqual.
   */
  fun timeNotEqual(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v != lit.toLong()
    }
  }

  fun timeNotEqualDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      v != null && v != lit.toLong()
    }
  }

  fun timeLess(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v < lit.toLong()
    }
  }

  /**
   * A missing time is compared as if it were 0: with lit 5 the result is true, with lit 0 or below
   * it is false.
   */
  fun timeLessDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      if (v != null) {
        v < lit.toLong()
      } else {
        lit.toLong() > 0
      }
    }
  }

  fun timeLessEqual(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v <= lit.toLong()
    }
  }

  /**
   * A missing time counts as 0, so it passes when lit is 0 or greater.
   */
  fun timeLessEqualDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      if (v != null) {
        v <= lit.toLong()
      } else {
        lit.toLong() >= 0
      }
    }
  }

  fun timeGreater(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v > lit.toLong()
    }
  }

  /**
   * A missing time counts as 0, so it passes only when lit is negative.
   */
  fun timeGreaterDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      if (v != null) {
        v > lit.toLong()
      } else {
        lit.toLong() < 0
      }
    }
  }

  fun timeGreaterEqual(lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTime(event)
      v != null && v >= lit.toLong()
    }
  }

  /**
   * A missing time counts as 0, so it passes when lit is 0 or less.
   */
  fun timeGreaterEqualDirect(property: List<String>, lit: Number): (P?) -> Boolean {
    return { event ->
      val v = toTimeAt(event, property)
      if (v != null) {
        v >= lit.toLong()
      } else {
        lit.toLong() <= 0
      }
    }
  }

  // Array

  fun arrayContainsProperty(property: List<String>, literal: QJsonPrimitive): (P?) -> Boolean {
    // A QNull literal throws IllegalArgumentException at build time, since no element comparison
    // is defined for it.
    val cmp: (P?) -> Boolean =
      when (literal) {
        is QJsonPrimitive.QString -> ({ v: P? -> toStringValue(v) == literal.value })
        is QJsonPrimitive.QDouble -> ({ v: P? -> toDouble(v) == literal.value })
        is QJsonPrimitive.QLong -> ({ v: P? -> toDouble(v) == literal.value.toDouble() })
        is QJsonPrimitive.QBoolean -> ({ v: P? -> toBoolean(v) == literal.value })
        is QJsonPrimitive.QNull ->
          throw IllegalArgumentException(
            "invalid property type when comparing properties [$literal]"
          )
      }
    // A missing or non-array property yields false; an empty array passes a null element to cmp,
    // which fails for every literal kind.
    return { event ->
      resolveProperty(event, property)
        .let { p ->
          p != null && anyElementMatches(p, cmp)
        }
    }
  }

  /**
   * arrayHasMatch receives with as its element filter and list as its test, with required false:
   * the result is false as soon as an element passing with fails list, so every element passing
   * with must pass list; an empty array yields true, a missing or non-array property false.
   */
  fun arrayIntersection(
    items: List<String>,
    list: (P) -> Boolean,
    with: (P) -> Boolean
  ): (P?) -> Boolean {
    return { event ->
      resolveProperty(event, items)
        ?.let { array ->
          arrayHasMatch(array, with, list, false)
        }
        ?: false
    }
  }

  /**
   * With required true the result is true as soon as an element passing with also passes list; an
   * empty array or a non-array property yields false.
   */
  fun arrayUnion(items: List<String>, list: (P) -> Boolean, with: (P) -> Boolean): (P?) -> Boolean {
    return { event ->
      resolveProperty(event, items)
        ?.let { array ->
          arrayHasMatch(array, with, list, true)
        }
        ?: false
    }
  }

  /**
   * Elements that are null or cannot be viewed as property objects are dropped before counting; a
   * null event or non-array property passes null to transform rather than 0.0.
   */
  fun arrayLength(
    items: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>?) -> Any? {
    return { event ->
      val ps = event?.getProperty(items)?.let { filterElements(it, filter) }
      transform(ps?.count()?.toDouble())
    }
  }

  /**
   * Sums the numeric values at valuePath, for example elements 2, "x" and 3 give 0 + 2 + 0 + 3 =
   * 5.0; a missing array gives transform(0.0).
   */
  fun arraySum(
    items: List<String>,
    valuePath: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>) -> Any? {
    return arrayFunction(valuePath, items, filter, 0.0, transform, arraySumReducer)
  }

  fun arrayProduct(
    items: List<String>,
    valuePath: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>) -> Any? {
    // Starts at 1.0, so elements without a number multiply by 1.0 and leave the product unchanged.
    return arrayFunction(valuePath, items, filter, 1.0, transform, arrayProductReducer)
  }

  fun arrayMin(
    items: List<String>,
    valuePath: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>) -> Any? {
    // Starts at positive infinity, so an empty or missing array yields Infinity, and elements
    // without a number do not change the minimum.
    return arrayFunction(
      valuePath,
      items,
      filter,
      Double.POSITIVE_INFINITY,
      transform,
      arrayMinReducer
    )
  }

  fun arrayMax(
    items: List<String>,
    valuePath: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>) -> Any? {
    // Starts at negative infinity, so an empty or missing array yields -Infinity.
    return arrayFunction(
      valuePath,
      items,
      filter,
      Double.NEGATIVE_INFINITY,
      transform,
      arrayMaxReducer
    )
  }

  fun arrayMean(
    items: List<String>,
    valuePath: List<String>,
    transform: (Any?) -> Any?,
    filter: (PropertyObject<P>) -> Boolean
  ): (PropertyObject<P>) -> Any? {
    return { event ->
      val property = event.getProperty(items)
      val elements = property?.let { filterElements(it, filter) }
      // Elements without a number add 0.0 but still count in the divisor: values 2, 4 and "x" give
      // 6 / 3 = 2.0; an empty or missing array gives 0.0.
      val sum =
        if (elements.isNullOrEmpty()) {
          0.0
        } else {
          elements.fold(0.0) { acc, propertyObject ->
            val p = propertyObject.getProperty(valuePath)
            acc + (p?.let { toDouble(it) } ?: 0.0)
          } / elements.size
        }
      transform(sum)
    }
  }

  // String

  fun propertyAhoCorasickSearchDirect(property: List<String>, fsm: FSMIdentifier): (PropertyObject<P>?) -> Boolean {
    // The property value must have a string form; a null event or missing property yields false.
    return { event ->
      event?.let { e ->
        val value = e.getProperty_(property)
        toStringValue(value)?.let { matchesAhoCorasick(fsm, it) } ?: false
      }
        ?: false
    }
  }

  /**
   * Resolves the property on a raw event and passes its string form to matchesAhoCorasick.
   */
  fun propertyAhoCorasickSearch(property: List<String>, fsm: FSMIdentifier): (P?) -> Boolean {
    return { event ->
      resolveProperty(event, property)?.let { p ->
        propertyType.asString(p)?.let { matchesAhoCorasick(fsm, it) } ?: false
      }
        ?: false
    }
  }

  // Binary String

  fun binaryStringEquals(ref: String, property: List<String>): (P?) -> Boolean {
    // ref is compared with hashPrefix of the property's string form, so it must be the same
    // eight-character encoded prefix; a null event or missing property yields false.
    return { event ->
      event != null &&
        resolveProperty(event, property)
          ?.let { toStringValue(it) }
          ?.let {
            val h = hashPrefix(it)
            h == ref
          }
          ?: false
    }
  }

  /**
   * A null event, a missing property or a property without a string form all yield true.
   */
  fun binaryStringNotEquals(ref: String, property: List<String>): (P?) -> Boolean {
    return { event ->
      event == null ||
        resolveProperty(event, property)
          ?.let { toStringValue(it) }
          ?.let {
            val h = hashPrefix(it)
            h != ref
          }
          ?: true
    }
  }

  /**
   * The entries of arrayPath are used as a set of hash prefixes, not as a path, and the property's
   * hashed string must be one of them.
   */
  fun binaryStringArrayContains(property: List<String>, arrayPath: List<String>): (P?) -> Boolean {
    val arrays: Set<String> = arrayPath.toSet()

    return { event ->
      event != null &&
        resolveProperty(event, property)
          ?.let { toStringValue(it) }
          ?.let {
            val h = hashPrefix(it)
            arrays.contains(h)
          }
          ?: false
    }
  }

  /**
   * A null event or missing property yields false, so this is not the complement of
   * binaryStringArrayContains.
   */
  fun binaryStringArrayNotContains(property: List<String>, arrayPath: List<String>): (P?) -> Boolean {
    val arrays: Set<String> = arrayPath.toSet()

    return { event ->
      event != null &&
        resolveProperty(event, property)
          ?.let { toStringValue(it) }
          ?.let {
            val h = hashPrefix(it)
            !arrays.contains(h)
          }
          ?: false
    }
  }

  /**
   * Same test as binaryStringArrayContains on a PropertyObject, reading the property with
   * getProperty.
   */
  fun binaryStringArrayContainsDirect(property: List<String>, arrayPath: List<String>): (PropertyObject<P>?) -> Boolean {
    val arrays: Set<String> = arrayPath.toSet()

    return { event ->
      event
        ?.getProperty(property)
        ?.let { toStringValue(it) }
        ?.let {
          val h = hashPrefix(it)
          arrays.contains(h)
        }
        ?: false
    }
  }

  /**
   * A null event or a property without a string form yields false.
   */
  fun binaryStringArrayNotContainsDirect(property: List<String>, arrayPath: List<String>): (PropertyObject<P>?) -> Boolean {
    val arrays: Set<String> = arrayPath.toSet()

    return { event ->
      event
        ?.getProperty(property)
        ?.let { toStringValue(it) }
        ?.let {
          val h = hashPrefix(it)
          !arrays.contains(h)
        }
        ?: false
    }
  }

  /**
   * PropertyObject events delegate to their own getProperty, other non-null values go through
   * propertyType.getProperty, and a null event resolves to null.
   */
  @Suppress("UNCHECKED_CAST")
  fun resolveProperty(event: P?, path: List<String>): P? {
    return when (event) {
      is PropertyObject<*> -> {
        (event as PropertyObject<P>).getProperty(path)
      }
      null -> {
        null
      }
      else -> {
        propertyType.getProperty(event, path)
      }
    }
  }

  // First 8 characters of the encoded digest of the UTF-8 bytes.
  fun hashPrefix(current: String): String {
    // The encoded digest must be at least eight characters long, otherwise substring throws
    // StringIndexOutOfBoundsException.
    return current
      .toByteArray(Charsets.UTF_8)
      .let { digest(it) }
      .let { encoder(it) }
      .substring(0, 8)
  }

  /**
   * A missing or non-array property yields false without calling comparison.
   */
  private fun propertyContainsCheck(property: List<String>, comparison: (P?) -> Boolean): (P?) -> Boolean {
    return { object_: P? ->
      resolveProperty(object_, property)
        ?.let { p ->
          anyElementMatches(p, comparison)
        }
        ?: false
    }
  }

  /**
   * test only ever receives a non-null resolved value; a missing property yields false.
   */
  private fun evaluatePropertyPredicate(property: List<String>, test: (P?) -> Boolean): (P?) -> Boolean {
    return { event ->
      resolveProperty(event, property)?.let { value ->
        test(value)
      }
        ?: false
    }
  }

  /**
   * Both sides are compared as Double, so an Int rhs of 3 and a stored 3.0 are equal under
   * greaterEqualCompare.
   */
  private fun evaluatePropertyNumberPredicate(
    test: Number,
    property: List<String>,
    compare: (Double, Double) -> Boolean
  ): (P?) -> Boolean {
    return { event: P? ->
      resolveProperty(event, property)?.let { value ->
        toDouble(value)?.let { compare(it, test.toDouble()) } ?: false
      }
        ?: false
    }
  }

  /**
   * compare receives null when the property is missing or not numeric, and the Direct comparisons
   * decide that case themselves.
   */
  private fun evaluatePropertyNumberPredicateDirect(
    test: Number,
    property: List<String>,
    compare: (Double?, Double) -> Boolean
  ): (PropertyObject<P>?) -> Boolean {
    return { event: PropertyObject<P>? ->
      event?.let { e ->
        val value = e.getProperty_(property)
        compare(toDouble(value), test.toDouble())
      }
        ?: false
    }
  }

  // Elements without a numeric value contribute the initial value to the reduction.
  private fun arrayFunction(
    valuePath: List<String>,
    arrayPath: List<String>,
    filter: (PropertyObject<P>) -> Boolean,
    initial: Double,
    transform: (Any?) -> Any?,
    reduce: (Double, Double) -> Double
  ): (PropertyObject<P>) -> Any? {
    // The fold runs only over filtered property objects; for a sum over 1.5 and "a" it computes
    // reduce(reduce(0.0, 1.5), 0.0) = 1.5.
    return { event ->
      val array = event.getProperty(arrayPath)
      val value =
        array
          ?.let { filterElements(it, filter) }
          ?.fold(initial) { acc, propertyObject ->
            val element = propertyObject.getProperty(valuePath)
            val number = element?.let { toDouble(it) } ?: initial
            reduce(acc, number)
          }

      // When the property is not an array, filterElements returns null and transform is given the
      // initial value.
      value?.let { transform(it) } ?: transform(initial)
    }
  }

  // Returns `required` as soon as a filtered element's test result equals it, else its negation.
  private fun arrayHasMatch(
    array: P,
    list: (P) -> Boolean,
    with: (P) -> Boolean,
    required: Boolean
  ): Boolean {
    // Elements at null indexes or failing list are skipped; for required true and tests true on
    // the second kept element, the scan stops there and returns true.
    val length = propertyType.arrayLength(array)
    if (length != null) {
      for (i in 0 until length) {
        val value = propertyType.arrayIndex(array, i)
        if (value != null && list(value)) {
          if (with(value) == required) {
            return required
          }
        }
      }
      // Reached only when no kept element produced required, so an empty array returns !required.
      return !required
    } else {
      return false
    }
  }

  // An empty array is tested as a single null element.
  private fun anyElementMatches(array: P, test: (P?) -> Boolean): Boolean {
    // A non-array value yields false without calling test; otherwise the first element for which
    // test is true ends the scan.
    val length = propertyType.arrayLength(array)
    if (length != null) {
      if (length != 0) {
        for (i in 0 until length) {
          val value = propertyType.arrayIndex(array, i)
          val result = test(value)
          if (result) {
            return true
          }
        }
        return false
      } else {
        return test(null)
      }
    } else {
      return false
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun filterElements(array: P, test: (PropertyObject<P>) -> Boolean): ArrayList<PropertyObject<P>>? {
    // Null elements and elements that cannot be turned into a PropertyObject are skipped, so the
    // result can be shorter than len.
    val len = propertyType.arrayLength(array)
    if (len != null) {
      val result = ArrayList<PropertyObject<P>>(len)
      for (i in 0.until(len)) {
        val arrayE = propertyType.arrayIndex(array, i)
        if (arrayE != null) {
          val value =
            if (arrayE is PropertyObject<*>) {
              arrayE as PropertyObject<P>
            } else {
              propertyType.asPropertyObject(arrayE)
            }
          if (value != null && test(value)) {
            result.add(value)
          }
        }
      }
      return result
    } else {
      return null
    }
  }

  /**
   * Returns null when the event is null, the path does not resolve or the value has no time form.
   */
  private fun toTimeAt(event: P?, property: List<String>): Long? {
    return event
      ?.let { resolveProperty(it, property) }
      ?.let { propertyType.asTime(it) }
  }

  private fun toTime(event: P?): Long? {
    return event
      ?.let { resolveProperty(it, timePath) }
      ?.let { propertyType.asTime(it) }
  }

  private fun toBoolean(event: P?): Boolean? {
    return event?.let { propertyType.asBoolean(it) }
  }

  /**
   * Numbers are converted directly without going through propertyType; every other non-null value
   * uses asNumber, which may return null.
   */
  private fun toDouble(event: P?): Double? {
    return (
      if (event is Number) {
        event.toDouble()
      } else if (event != null) {
        propertyType.asNumber(event)
      } else {
        null
      }
    )
  }

  private fun toStringValue(event: P?): String? {
    return event?.let { propertyType.asString(it) }
  }

  companion object {
    // Returns `required` on the first function whose result equals it, else its negation.
    private fun <T> boolLoop(list: List<(T) -> Boolean>, required: Boolean): (T) -> Boolean {
      // Because the loop stops at the first match, an empty list gives false for anyOf and true
      // for allOf.
      fun run(event: T): Boolean {
        for (fn in list) {
          if (fn(event) == required) {
            return required
          }
        }
        return !required
      }
      return ::run
    }

    /**
     * True as soon as one function returns true; functions after it are not called.
     */
    fun <T> anyOf(list: List<(T) -> Boolean>): (T) -> Boolean = boolLoop(list, true)

    /**
     * False as soon as one function returns false; functions after it are not called.
     */
    fun <T> allOf(list: List<(T) -> Boolean>): (T) -> Boolean = boolLoop(list, false)

    private val alwaysFunction: (Any?) -> Boolean = { true }

    // Aho-Corasick automaton search over the lowercased target.
    fun matchesAhoCorasick(fsm: FSMIdentifier, target: String): Boolean {
      // An FSM with no states matches every target; otherwise state 0 is the start state.
      val alpha = fsm.alphabets
      return if (alpha.isEmpty()) {
        true
      } else {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        val lowerTarget = target.lowercase(Locale.ROOT)
        var t = 0
        for (char in lowerTarget) {
          // alpha[t] lists the characters that have a transition out of state t, and index selects
          // the matching row entry of transitions[t].
          var index = alpha[t].indexOf(char)
          // Follows failure links until a state with a transition on char is found or the start
          // state is reached; at the start state an unknown char is skipped.
          while (t > 0 && index == -1) {
            t = fsm.failure[t]
            index = alpha[t].indexOf(char)
          }

          if (index != -1) {
            t = fsm.transitions[t][index]
            // Returns on the first terminal state reached, so a match anywhere in the target ends
            // the scan.
            if (fsm.terminal[t]) {
              return true
            }
          }
        }

        false
      }
    }

    /**
     * A null event or missing property yields false; with a present property the functions run in
     * order until one returns false, and an empty list yields true.
     */
    fun <T> allPredicates(path: List<String>, functions: List<(T) -> Boolean>): (PropertyObject<T>?) -> Boolean {
      return allPredicates@{ event ->
        val p = event?.getProperty_(path)

        if (p != null) {
          var last = true

          for (f in functions) {
            if (last) {
              last = f(p)
            } else {
              break
            }
          }

          last
        } else {
          false
        }
      }
    }

    /**
     * A null event or missing property yields false; the functions run in order until one returns
     * true, and an empty list yields false.
     */
    fun <T> anyPredicate(path: List<String>, functions: List<(T) -> Boolean>): (PropertyObject<T>?) -> Boolean {
      return anyPredicate@{ event ->
        val p =
          event?.getProperty_(path)

        if (p != null) {
          var last = false

          for (f in functions) {
            if (!last) {
              last = f(p)
            } else {
              break
            }
          }

          last
        } else {
          false
        }
      }
    }

    private val idFunction: (Any?) -> Any? = { it }

    /**
     * Wraps test and inverts its result on each call.
     */
    fun <T> not(test: (T) -> Boolean): (T) -> Boolean {
      return { event ->
        val result = test(event)
        !result
      }
    }

    /**
     * Returns the same shared lambda on every call.
     */
    fun identity(): (Any?) -> Any? {
      return idFunction
    }

    /**
     * Returns the same shared lambda, which ignores its argument.
     */
    fun always(): (Any?) -> Boolean {
      return alwaysFunction
    }

    /**
     * Both bounds are inclusive, so isBetween(1, 5)(5) is true.
     */
    private fun isBetween(min: Long, max: Long): (Long) -> Boolean = { value -> value in min..max }

    private val greaterCompare: (Double, Double) -> Boolean = { value, rhs -> value > rhs }

    private val greaterEqualCompare: (Double, Double) -> Boolean = { value, rhs -> value >= rhs }

    /**
     * A missing value is compared as 0.0, so it passes when rhs is 0.0 or below.
     */
    private val greaterEqualDirectCompare: (Double?, Double) -> Boolean =
      { value, rhs ->
        if (value != null) {
          value >= rhs
        } else {
          rhs <= 0.0
        }
      }

    /**
     * A missing value is compared as 0.0, so it passes only when rhs is negative.
     */
    private val greaterDirectCompare: (Double?, Double) -> Boolean =
      { value, rhs ->
        if (value != null) {
          value > rhs
        } else {
          rhs < 0.0
        }
      }

    private val lessCompare: (Double, Double) -> Boolean = { value, rhs -> value < rhs }

    private val lessEqualCompare: (Double, Double) -> Boolean = { value, rhs -> value <= rhs }

    /**
     * A missing value is compared as 0.0, so it passes when rhs is 0.0 or above.
     */
    private val lessEqualDirectCompare: (Double?, Double) -> Boolean =
      { value, rhs ->
        if (value != null) {
          value <= rhs
        } else {
          rhs >= 0.0
        }
      }

    /**
     * A missing value is compared as 0.0, so it passes only when rhs is positive.
     */
    private val lessDirectCompare: (Double?, Double) -> Boolean =
      { value, rhs ->
        if (value != null) {
          value < rhs
        } else {
          rhs > 0.0
        }
      }

    private val arraySumReducer: (Double, Double) -> Double = { f, s -> f + s }

    private val arrayProductReducer: (Double, Double) -> Double = { f, s -> f * s }

    /**
     * coerceAtMost keeps the smaller of the accumulator and the element, so starting from positive
     * infinity the first number replaces it.
     */
    private val arrayMinReducer: (Double, Double) -> Double = { f, s -> f.coerceAtMost(s) }

    private val arrayMaxReducer: (Double, Double) -> Double = { f, s -> f.coerceAtLeast(s) }
  }
}
