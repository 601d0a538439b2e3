package com.brivitra.patientengagement.core.search

import com.brivitra.patientengagement.core.utilities.StringUtils
import java.util.Locale
import java.util.SortedMap

internal class StringSearchEngine(var searchConfiguration: SearchConfiguration)
{
    constructor() : this(SearchConfiguration())

    /**
     * These fields carry state between calculateDistance, jaroWinklerDistance and the search loop.
     * One search must finish before another starts on the same instance.
     */
    private var currentSearchTerm = ""
    private var currentTermMatchFlags = BooleanArray(0)

    private var filterFunction:((ISearchable) -> Boolean)? = null

    /**
     * Adds a searchable object to the collection of objects that will be searched.
     *
     */
    fun addSearchableObject(searchableObject:ISearchable) {
        this.searchConfiguration.addSearchableObject(searchableObject)
    }

    /**
     * Optional filter condition that can be added here and every searched value will be tested against the provided condition.
     * Should return true in order to add the result to the returned results array
     * If null, then no additional evaluation is done on the searchable object.
     */
    fun setFilterFunction(function: ((ISearchable) -> Boolean)?) {
        filterFunction = function
    }

    /**
     * Retrieves the search results, grouped by prefix match and length and ordered by prefix amount and confidence.
     *  Will return an empty result if no results were found
     *
     * @param searchString The string to compare with against the strings in the search terms.
     *
     * @return The sorted list of SearchResult objects
     */
     fun getSearchResults(searchString:String) : ArrayList<SearchResult> {
        //1. Go through each searchable object's search terms
        //2. Split each search term into ngrams with the same word count as the search string
        //3. Compare each ngram with the search string using the Jaro-Winkler distance
        //4. Keep the best match of each searchable object that meets the required confidence
        //5. Group the matches by prefix match and length, ordered by prefix amount and confidence
        //6. Return the combined list

         //If there are no searchable objects within the configuration, just return an empty array
        if(this.searchConfiguration.searchableObjects.isEmpty()) {
            // With nothing configured, an empty list is returned before any state is touched.
            return arrayListOf<SearchResult>()
        }

         /*
          * Search conditions:
         * A result must have a higher confidence than the best match found so far for the searchable object
         * and meet one of the following criteria:
         * 1) confidenceValue > 0.7501 AND the search string is not longer than the ngram AND they share a prefix
         * 2) confidenceValue > 0.8501 AND the search string is not longer than the ngram AND they don't share a prefix
         * 3) confidenceValue > 0.801 AND the search string is longer than the ngram AND they share a prefix
         * 4) confidenceValue > 0.901 AND the search string is longer than the ngram AND they don't share a prefix
          */

         //initialize the searchString
         //collapse every run of whitespace characters into a single space
        val regex = Regex("\\s+")
         // The ngram and word splitting rely on single spaces between words. "  a \t b " becomes
         // "a b". A blank search becomes "", and it produces no results because every comparison
         // scores 0.
         val txtSearchString =  searchString.trim().replace(regex, " ")

         //initialize a temp variable for holding our confidenceValue for results
        var confidenceValue: Float

         //This will define if this particular result shares a prefix with the search string
         var startsWithSearchStrings: Boolean
         //This will define the amount of matching characters
         var startsWithSearchStringAmount : Int

         //Initialize our maps of results, we'll assemble the results by priority:
         //1. search terms that share a prefix with the search string and are not shorter than the search string
         //2. search terms that share a prefix with the search string and are shorter than the search string
         //3. search terms that do not share a prefix with the search string and are not shorter than the search string
         //4. search terms that do not share a prefix with the search string and are shorter than the search string
         //Each map is keyed by prefix amount, then by confidence value

         var resultMapSSTLonger = sortedMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>()           //holds the results that share a prefix and are not shorter than the search string
         var resultMapSSTLongerEq = sortedMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>()        //holds the results that share a prefix and are shorter than the search string
         var resultMapSSTNonLonger = sortedMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>()       //holds the results that do not share a prefix and are not shorter than the search string
         var resultMapSSTNonLongerEq = sortedMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>()     //holds the results that do not share a prefix and are shorter than the search string

         //Initialize the resultSet arraylist where all the results will be stored, the order of this list IS the return value
        var resultSet = ArrayList<SearchResult>()

         //Start a loop through all the searchable objects
        for(searchableObject in this.searchConfiguration.searchableObjects) {

            //If the filter function is set, test the current searchableObject for it, if it does not pass, jump to next object
            if(filterFunction != null && !filterFunction!!(searchableObject)) {
                continue
            }

            var maxConfidenceValue: Float = 0.00f
            var finalSearchResult : SearchResult? = null
            var finalStartsWithSearchStrings = false
            var finalIsSearchStringLonger = false
            var finalPrefixAmount = 0

            //Start a loop through the searchable's search terms
            for(searchTerm in searchableObject.searchTerms) {

                //Check if the search term is valid first
                if(StringUtils.isNullOrWhiteSpace(searchTerm)) {
                    // skip this term! there's nothing useful here!
                    continue
                }

                //compare the whole search string with the whole search term
                val result = calculateDistance(txtSearchString, searchTerm)

                startsWithSearchStrings = result.matchPrefix
                startsWithSearchStringAmount = result.prefixAmount

                val ngrams = createNGramStrings(txtSearchString, searchTerm)

                for(ngram in ngrams) {
                    //Create lists to track every search characters confidence of every ngramword
                    val ngramWordConfidenceList = ArrayList<Float>()
                    //contains the flags for every word where a match occurred
                    var searchStringMatchFlags = BooleanArray(0)
                    //assemble the ngram's word count
                    var ngramWordCount = 1
                    for(i in 0 until ngram.length) {
                        if(ngram[i] == ' ') {
                            ngramWordCount++
                        }
                    }
                    //split the words of both search string as well as the ngram
                    val splitNgram = ngram.split(" ")
                    val splitSearchString = txtSearchString.split(" ")
                    //if there's only 1 word in the ngram, we do not have concatenated search terms
                    //so we can just calculate the distance using the original parameters of both search strings
                    if(ngramWordCount == 1) {
                        // For a single word, the whole normalized search string is compared with
                        // the ngram. The flags come from this call.
                        val result = calculateDistance(txtSearchString, ngram)
                        confidenceValue = result.resultConfidence
                        startsWithSearchStrings = result.matchPrefix
                        startsWithSearchStringAmount = result.prefixAmount

                    } else {
                        //The ngram consists of multiple words
                        //do a comparison for each word individually so that spelling or compounds will not hit the confidence score as hard

                        //reset searchStringMatchFlags
                        searchStringMatchFlags = BooleanArray(0)
                        // This index is always valid in splitSearchString. An ngram never has more
                        // words than the search string, because trimming and truncation only
                        // remove characters.
                        for (searchStringWordIndex in 0 until ngramWordCount) {
                            val ngramWordResult = calculateDistance(
                                splitSearchString[searchStringWordIndex],
                                splitNgram[searchStringWordIndex]
                            )
                            val ngramWordConfidenceValue = ngramWordResult.resultConfidence
                            val ngramWordMatchFlag = ngramWordResult.matchPrefix
                            val ngramWordPrefixAmount = ngramWordResult.prefixAmount

                            //add the last match flag to our current search string match flags
                            searchStringMatchFlags += currentTermMatchFlags
                            //add a flag for the separating space, except after the last word
                            if (searchStringWordIndex != ngramWordCount - 1) {
                                searchStringMatchFlags += true
                            }
                            //keep track of the match confidence for each word
                            ngramWordConfidenceList.add(ngramWordConfidenceValue)

                            //the prefix information is taken from the first word only
                            if (searchStringWordIndex == 0) {
                                // Only the first word decides the prefix group and the prefix
                                // amount.
                                startsWithSearchStrings = ngramWordMatchFlag
                                startsWithSearchStringAmount = ngramWordPrefixAmount
                            }
                        }//end loop for words in each search string

                        //reset our currentTermMatchFlags to the concatenated ones
                        currentTermMatchFlags = searchStringMatchFlags
                        //the confidence value is the average of the word confidences
                        confidenceValue = ngramWordConfidenceList.sum() / ngramWordConfidenceList.size
                    }

                    //based on startsWithSearchStrings and isSearchStringLonger we can decide which confidence score we need to meet
                    val isSearchStringLonger : Boolean =  txtSearchString.length > ngram.length

                    //Only consider results that beat the best match so far and are above the required confidence score
                    if (!(confidenceValue > maxConfidenceValue)) {
                        continue
                    }
                    // Example: 0.78 passes for a prefix match when the search is not longer than
                    // the ngram, but without a shared prefix it needs more than 0.8501.
                    if(!((confidenceValue > 0.7501f && !isSearchStringLonger && startsWithSearchStrings) ||
                                (confidenceValue > 0.8501f && !isSearchStringLonger && !startsWithSearchStrings) ||
                                (confidenceValue > 0.801f && isSearchStringLonger && startsWithSearchStrings) ||
                                (confidenceValue > 0.901f && isSearchStringLonger && !startsWithSearchStrings)))
                    {
                        continue
                    }
                    //update the max confidence value
                    maxConfidenceValue = confidenceValue
                    //Keep this as the best search result of the searchable object so far
                    finalSearchResult = SearchResult(
                        searchableObject,
                        maxConfidenceValue,
                        ngram,
                        currentTermMatchFlags
                    )
                    finalIsSearchStringLonger = isSearchStringLonger
                    finalPrefixAmount = startsWithSearchStringAmount
                    finalStartsWithSearchStrings = startsWithSearchStrings
                } //end loop through each ngram of the search term
            } //end loop through each search term of the searchable object

            if (finalSearchResult != null) {
                //Shares a prefix and the search string is longer than the matched term
                val isStartOnlyMatch = finalStartsWithSearchStrings && finalIsSearchStringLonger
                //Shares a prefix and the search string is not longer than the matched term
                val isStartFullMatch = finalStartsWithSearchStrings && !finalIsSearchStringLonger
                //Doesn't share a prefix and the search string is longer than the matched term
                val isNoStartOnlyMatch = !finalStartsWithSearchStrings && finalIsSearchStringLonger

                //Add the best result of this searchable object to the map of its group
                if(isStartOnlyMatch) {
                    // Note the routing: the start-only match goes into resultMapSSTLongerEq, which
                    // is assembled second, and the full match goes into resultMapSSTLonger, which
                    // is assembled first.
                    addResultToMap(resultMapSSTLongerEq, finalSearchResult, finalPrefixAmount)
                } else if (isStartFullMatch) {
                    addResultToMap(resultMapSSTLonger, finalSearchResult, finalPrefixAmount)
                } else if (isNoStartOnlyMatch) {
                    addResultToMap(resultMapSSTNonLongerEq, finalSearchResult, finalPrefixAmount)
                } else {
                    addResultToMap(resultMapSSTNonLonger, finalSearchResult, finalPrefixAmount)
                }
            }
        } //end loop through each searchable object of this search set


        /**
         * Okay, we now have 4 different maps, each sorted by prefix amount and confidence,
         * so now we can just assemble groups of results in hierarchical order which will respect the priority of the results
         * first, results that share a prefix and are not shorter than the search string
         * second, results that share a prefix and are shorter than the search string
         * third, results that do not share a prefix and are not shorter than the search string
         * fourth, results that do not share a prefix and are shorter than the search string
         *
         * Keys are iterated in descending order so the highest prefix amounts and confidences come first
         */
        
        for(mapKey in resultMapSSTLonger.keys.reversed()) {
            for(confidenceKey in resultMapSSTLonger[mapKey]!!.keys.reversed()) {
                resultSet.addAll(resultMapSSTLonger[mapKey]!![confidenceKey]!!)
            }
        }
        for(mapKey in resultMapSSTLongerEq.keys.reversed()) {
            for(confidenceKey in resultMapSSTLongerEq[mapKey]!!.keys.reversed()) {
                resultSet.addAll(resultMapSSTLongerEq[mapKey]!![confidenceKey]!!)
            }
        }
        for(mapKey in resultMapSSTNonLonger.keys.reversed()) {
            for(confidenceKey in resultMapSSTNonLonger[mapKey]!!.keys.reversed()) {
                resultSet.addAll(resultMapSSTNonLonger[mapKey]!![confidenceKey]!!)
            }
        }
        for(mapKey in resultMapSSTNonLongerEq.keys.reversed()) {
            for(confidenceKey in resultMapSSTNonLongerEq[mapKey]!!.keys.reversed()) {
                resultSet.addAll(resultMapSSTNonLongerEq[mapKey]!![confidenceKey]!!)
            }
        }


        //clear the state left over from the search
        currentTermMatchFlags = BooleanArray(0)
        currentSearchTerm = ""
        //Return the final sorted results set
      return resultSet
    }

    private fun createNGramStrings(searchString: String, searchTerm: String) : ArrayList<String> {
        val newMultiGrams = ArrayList<String>()
        val searchStringWords = searchString.split(" ")
        val searchTermWords = searchTerm.split(" ")
        val searchStringWordCount = searchStringWords.count()
        // This is the last start index for an ngram. A 4-word term and a 2-word search give 2. A
        // negative value means the search has more words than the term, so this term yields no
        // ngrams.
        val farthestShiftedWordIndex = searchTermWords.size - searchStringWordCount
        if(farthestShiftedWordIndex < 0) {
            //the search string has more words than the search term
            return newMultiGrams
        }
        //Prepare a buffer string to keep the startword
        var sBuffer = ""
        //set the first word of the array as the startword
        var sNgram = searchTermWords[0]
        // For a single-word search, every term word becomes its own ngram: "x y z" gives "x", "y",
        // "z". For n words, each start word is joined with each later consecutive run of n-1
        // words. With 2 words, "a b c d" gives "a b", "a c", "a d", "b c", "b d", "c d".
        for(shiftedWordIndex in 0..farthestShiftedWordIndex) {
            if(searchStringWordCount == 1) {
                //We're comparing to a single search string, no multi-grams or anything
                newMultiGrams.add(sNgram.trim())
                // Stop here so that the next start word is not read past the last valid index.
                if(shiftedWordIndex == farthestShiftedWordIndex) {
                    break
                }
                //assign the next startword
                sNgram = searchTermWords[shiftedWordIndex+1]
                //move on to next item
                continue
            }
            //assign the current startword to the buffer so we can keep track of the startword on each shift
            sBuffer = sNgram
            //combine the startword with the following words at every remaining shift
            for(wordShift in shiftedWordIndex..farthestShiftedWordIndex) {
                for(searchStringWordIndex in 1 until searchStringWordCount) {
                    sNgram += " "
                    sNgram += searchTermWords[wordShift+searchStringWordIndex]
                }
                //trim ngrams that are more than 3 characters longer than the searchString
                if((sNgram.length - searchString.length - 3) > 0) {
                    //chop off the letters at the end
                    sNgram = sNgram.dropLast((sNgram.length - searchString.length - 3))
                }
                newMultiGrams.add(sNgram.trim())

                //reset the ngram to the startword for the next shift
                sNgram = sBuffer
            }

            if(shiftedWordIndex == farthestShiftedWordIndex) {
                break
            }
            //assign the next startword
            sNgram = searchTermWords[(shiftedWordIndex+1)]
        }
        //return the final array
        return newMultiGrams
    }

    /*
     * The calculated distance is the jaro distance, boosted by the jaro-winkler common prefix
     * The jaro distance evaluates strings based on the amount of matching characters and "transpositions", which are when characters match but are in the wrong order
     * A transposition contributes less to the confidence value than a matching character that both strings share in the correct order.
     * Characters that do no match at all reduce the overall confidence score.
     *
     * Rules:
     * 1: Missing end characters degrade the score
     * 2: Strings that completely encompass the other score very high
     * 3: Strings that have identical characters score high and degrade slightly if they're not in the same order though
     */

    /**
     * Calculates the "distance" between the first and second strings, providing a "confidence coefficient" value as result.
     *
     * @param stringOne The first string to compare
     * @param stringTwo The second string to compare with stringOne
     * @return The result of the comparison between stringOne and stringTwo
     */
    private fun calculateDistance(stringOne:String, stringTwo:String): InternalSearchResult {
        val shortestString: String
        val longestString: String

        //Determine what the shorter string is
        if(stringOne.length > stringTwo.length) {
            longestString = stringOne
            shortestString = stringTwo

        //If both have the same length then it doesn't matter which one is which
        } else {
            longestString = stringTwo
            shortestString = stringOne
        }

        //Set the current searchterm
        currentSearchTerm = stringTwo

        //Uppercase both strings so the comparison ignores case
        val shortestStringCapitalized = shortestString.uppercase(Locale.getDefault())
        val longestStringCapitalized = longestString.uppercase(Locale.getDefault())

        //The shorter string always goes first
        return jaroWinklerDistance(shortestStringCapitalized, longestStringCapitalized)
    }

    /**
     * The Jaro-Winkler distance algorithm allows for strings of different sizes to be compared by using character proportions, transpositions and prefix.
     * If 2 strings have the same amount of each character irrespective of order, then they're considered AT LEAST similar.
     * If they share a common prefix, then they're even more similar.
     * If their ordering, or transposition is also the same then they're most likely identical.
     *
     * Matching characters that are in the wrong order still contribute to the confidence value, but much less so.
     *
     * @param shorterString The shorter string that the longer string will be compared with
     * @param longerString The longer string that will be compared with the shorter string
     * @return The result holding the jaro-winkler confidence value and the prefix information
     */
    private fun jaroWinklerDistance(shorterString: String, longerString: String) : InternalSearchResult
    {
        //The search window is the distance around a character in which a matching character is looked for
        //It's half the length of the longer string minus one, capped at 3 and at least 0
        val searchWindow = Math.max((Math.max(longerString.length / 2 - 1, 0).coerceAtMost(3)), 0)

        //Initialize a new integer counter to contain the amount of matches
        var matches = 0

        //Initialize boolean arrays to track which characters were matches, these arrays are used as markers for which positions are occupied
        val shorterStringMatchFlags = BooleanArray(shorterString.length);
        val longerStringMatchFlags = BooleanArray(longerString.length);

        //create a variable that will hold our match confidence value
        var matchConfidence = 0.0f

        //Loop through the characters of the shorter string
        for(i in shorterString.indices) {

            //Look for the same character within the search window of the longer string
            //characters of the longer string that were already matched are skipped to prevent duplicates
            var j = (i - searchWindow).coerceAtLeast(0);//starting point
            // The end index is exclusive, so the window covers i-searchWindow through
            // i+searchWindow, clipped to the string bounds.
            val k = (i + searchWindow + 1).coerceAtMost(longerString.length) //ending point

            while(j < k) {
                // The first unmatched equal character in the window is taken, scanning left to
                // right. Each longer-string position can match only once.
                if(!longerStringMatchFlags[j] && shorterString[i] == longerString[j]) {
                    shorterStringMatchFlags[i] = true
                    longerStringMatchFlags[j] = true
                    matches++
                    matchConfidence += 1
                    break
                }
                j++
            }
        }

        //There are no shared characters between the words
        //So naturally the match confidence rating will be 0
        //No point in bothering to check for transpositions
        if(matches == 0) {
            //empty the match flags so they're not floating around
            currentTermMatchFlags = BooleanArray(0)
            return InternalSearchResult(0f, false, 0)
        }

        currentTermMatchFlags =
            //there's no guarantee that the searchterm is the shorter string
            if(shorterString.length == currentSearchTerm.length && shorterString.length != longerString.length) {
                //the search term is the shorterString
                shorterStringMatchFlags
            } else {
                //The searchTerm is the longerstring
                longerStringMatchFlags
            }

        //Final confidence value calculation for the Jaro method
        return calculateJaroWinklerDistance(shorterString, shorterStringMatchFlags, longerString, longerStringMatchFlags, matches, matchConfidence)
    }

    /**
     * The Jaro method uses different metrics to indicate similarity, which allows it to compare strings that are similar but also different in length:
     * Metric 1: The proportions of shared characters
     * Metric 2: The transpositions of characters aka the order
     * Metric 3: The common characters at the same positions, which boost ratings of at least 0.7
     *
     * @param shorterString the shorter string for comparison of count, character length difference
     * @param shorterStringMatchFlags array of which characters from the shorter string were matches of longer string
     * @param longerString the longer string for comparison of count, character length difference
     * @param longerStringMatchFlags array of which characters from the longer string were matches of shorter string
     * @param matches the amount of matches, integer
     * @param matchConfidence the total amount of character matches as a float
     * @return The result holding the confidence value, whether the strings share a prefix and the amount of shared positions
     *
     */
    private fun calculateJaroWinklerDistance(shorterString: String, shorterStringMatchFlags: BooleanArray, longerString: String, longerStringMatchFlags: BooleanArray, matches: Int, matchConfidence: Float) : InternalSearchResult {
        var prefixAmount = 0
        //initialize result value
        val result: Float
        //for the common prefix we allow up to 4 characters
        var missingCharactersWindow = 4

        //initialize the arrays of matched characters
        val shorterStringMatchArray = CharArray(matches)
        val longerStringMatchArray = CharArray(matches)

        //reset integers for traversing both word match pair arrays
        var k = 0
        var l = 0

        //loop variable
        var i: Int

        val longestStringLength = longerString.length

        //loop through both strings at once since the length of the strings we're comparing isn't uniform
        for (f in 0 until longestStringLength) {
            if(longerStringMatchFlags[f]) {
                longerStringMatchArray[k++] = longerString[f]
            }

            if((f < shorterString.length && shorterStringMatchFlags[f])) {
                shorterStringMatchArray[l++] = shorterString[f]
            }

            /**
             * Count the positions where both strings have the same character
             */
            if(f < shorterString.length && shorterString[f] == longerString[f]) {
                // This counts every index where both strings hold the same character, not only a
                // leading run. "ABXD" vs "ABYD" gives 3.
                prefixAmount++
            }

        }

        /**
         * There are now 2 separate arrays with their own ordered characters where each character has been
         * Matched with others string from the counterpart. In order to select the transposed characters
         * simply check which differences from both arrays exist, then sum the result and divide it by 2.
         */

        var transpositionDepreciation  = 0
        i = 0
        while(i < matches) {
            if(shorterStringMatchArray[i] != longerStringMatchArray[i]) {
                transpositionDepreciation++
            }
            i++
        }

        //each transposition involves 2 characters
        transpositionDepreciation /= 2

        //only up to 4 shared characters count for the prefix boost
        val cappedPrefixAmount = prefixAmount.coerceAtMost(missingCharactersWindow)

        // Jaro formula (m/s1 + m/s2 + (m-t)/m)/3. For "MARTHA" vs "MARHTA": m=6 and t=2/2=1, so (1
        // + 1 + 5/6)/3 = 0.9444.
        val jaroConfidenceRating = (matchConfidence / shorterString.length + matchConfidence / longerString.length + (matchConfidence - transpositionDepreciation) / matchConfidence) / 3

        //ratings of at least 0.7 are boosted by the shared characters
        result = if (!(jaroConfidenceRating < 0.7f)) {
            // Winkler boost with factor 0.1 and at most 4 counted characters. MARTHA/MARHTA has 4
            // equal positions (0,1,2,5), so 0.9444 + 0.4*0.0556 = 0.9667. A rating below 0.7 is
            // returned unboosted.
            jaroConfidenceRating + 0.1f * cappedPrefixAmount * (1 - jaroConfidenceRating)
        } else {
            jaroConfidenceRating
        }
        // This is true exactly when the first characters are equal, because index 0 is counted in
        // prefixAmount. An empty shorter string never reaches here, since it yields no matches.
        val startsWithSearchStrings : Boolean = { prefixAmount != 0 && shorterString[0] == longerString[0] }()
        //return the result value
        return InternalSearchResult(result, startsWithSearchStrings, prefixAmount)
    }

    /**
     * The map is keyed by prefix amount, then by confidence. Results with exactly equal float
     * confidence share a list in insertion order.
     */
    private fun addResultToMap(resultMap : MutableMap<Int, SortedMap<Float, ArrayList<SearchResult>>>, searchResult: SearchResult, prefixAmount: Int) {
        if(resultMap.containsKey(prefixAmount)) {
            //check if this result's confidence already exists
            if(resultMap[prefixAmount]?.containsKey(searchResult.resultConfidence) == true) {
                //if so just add the item to the existing key
                resultMap[prefixAmount]?.get(searchResult.resultConfidence)?.add(searchResult)
            } else {
                //otherwise add it under a new confidence key
                resultMap[prefixAmount]!![searchResult.resultConfidence] = arrayListOf(searchResult)
            }
        }else{
            //create the map for the prefix amount with the confidence as key and the following array
            resultMap[prefixAmount] = sortedMapOf<Float, ArrayList<SearchResult>>(Pair(searchResult.resultConfidence, arrayListOf<SearchResult>(searchResult)))
        }
    }
}
