/*
 * Parses, masks and classifies payment card data: track 2 strings and account numbers are split by
 * two regular expressions that every parser and masker here relies on. The six-digit prefix of an
 * account number is checked against each scheme's configured BIN include and exclude ranges or
 * co-branded BINs, all read from PaymentDetailsSchemesContainer. Scheme lookup by AID first
 * collects the schemes whose configured AIDs prefix the given one, and only falls back to
 * account-number or track 2 matching when several schemes qualify. All methods are static and keep
 * no state besides the compiled patterns.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Because all the regex and scheme lookups are static, callers use the class without creating an
 * instance.
 */
public class CardHelper {

    private static final String TAG = "CardHelper";

    // 1: track data without the sentinels
    // 2: first six digits of the account number
    // 3: middle part of the account number
    // 4: last four digits of the account number
    // 5: expiry date (year..month) or '='
    // 6: service code or '='
    // 7: discretionary data
    // 8: end sentinel '?' with an optional trailing character
    private static final Pattern TRACK2_REGEX = Pattern
            .compile("^;?(([0-9]{6})(.*?)([0-9]{4})[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");

    // 1: six leftmost
    // 2: filler
    // 3: four rightmost
    private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})$");

    private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";

    /**
     * Expects the four-character YYMM form found in track 2, so "2512" yields "12". Any other
     * length or null gives null.
     */
    public static String expiryMonthFromExpiryDate(String expiryDate) {
        String expiryMonth = null;
        if (expiryDate != null && expiryDate.length() == 4) {
            expiryMonth = expiryDate.substring(2);
            Log.d(TAG, "found expiry year :" + expiryMonth + " from expiryDate" + expiryDate);
        }
        return expiryMonth;
    }

    /**
     * Takes the first two characters of a YYMM date, so "2512" yields "25". Any other length or
     * null gives null.
     */
    public static String expiryYearFromExpiryDate(String expiryDate) {
        String expiryYear = null;
        if (expiryDate != null && expiryDate.length() == 4) {
            expiryYear = expiryDate.substring(0, 2);
            Log.d(TAG, "found expiry year :" + expiryYear + " from expiryDate" + expiryDate);
        }
        return expiryYear;
    }

    /**
     * Returns 0 when the number is null or does not match ACCOUNT_NUMBER_REGEX, which needs at
     * least ten characters, so a six-to-nine digit input also yields 0. Six digits always fit in
     * an int, so parseInt cannot overflow here.
     */
    private static int firstSixDigitsFromAccountNumber(String accountNumber) {
        int firstSixDigits = 0;

        if (accountNumber != null && accountNumber.length() >= 6) {
            Matcher matcher = CardHelper.ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
            if (matcher.matches()) {
                String firstSixAsString = matcher.group(1);

                if (firstSixAsString.length() == 6) {
                    firstSixDigits = Integer.parseInt(firstSixAsString);
                }
            }
        }

        return firstSixDigits;
    }

    /**
     * Each row holds an inclusive start and end. The first row containing the number ends the
     * scan, and an empty array gives false.
     */
    private static boolean isNumberInRange(final int[][] ranges, final int number) {
        boolean inRange = false;

        for (int i = 0; i < ranges.length; i++) {
            int start = ranges[i][0];
            int end = ranges[i][1];
            if (start <= number && number <= end) {
                inRange = true;
                break;
            }
        }

        return inRange;
    }

    /**
     * Co-branded BINs can be shorter than six digits, so the six-digit prefix is cut to the BIN's
     * length by integer division before comparing. Example: prefix 412345 against BIN 4123 (below
     * 10000) gives 412345 / 100 = 4123, a match, and against BIN 41234 gives 412345 / 10 = 41234.
     * The first matching BIN stops the loop.
     */
    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        Log.t(TAG, "checking if account number co-brandedly matches scheme=" + scheme);
        boolean compatible = false;

        int firstSixDigits = firstSixDigitsFromAccountNumber(accountNumber);

        PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(scheme);
        List<Integer> coBrandedBins = container.getMagstripeCoBrandedBins();

        for (Integer coBrandedBin : coBrandedBins) {
            // shorten the account number prefix to the length of the co-branded BIN
            int binDividedBy;

            if (coBrandedBin < 10000) {
                binDividedBy = 100;
            } else if (coBrandedBin < 100000) {
                binDividedBy = 10;
            } else {
                binDividedBy = 1;
            }

            int adjustedBin = firstSixDigits / binDividedBy;

            if (adjustedBin == coBrandedBin) {
                compatible = true;
                break;
            }
        }

        return compatible;
    }

    /**
     * Extracts the account number first. A track 2 that does not match yields an empty string and
     * therefore a prefix of 0.
     */
    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.t(TAG, "checking if scheme=" + scheme + " is co-brand compatible with track2");
        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * A scheme matches only when the prefix lies in one of its include ranges and in none of its
     * exclude ranges. A scheme with no include ranges never matches.
     */
    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        Log.t(TAG, "checking if account number matches scheme=" + scheme);

        int firstSixDigits = firstSixDigitsFromAccountNumber(accountNumber);

        PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(scheme);

        int[][] includeRanges = container.getBINNumberRanges();
        int[][] excludeRanges = container.getBINNumberExcludes();

        boolean isInIncludeRanges = includeRanges != null ? isNumberInRange(includeRanges, firstSixDigits) : false;
        boolean isInExcludeRanges = excludeRanges != null ? isNumberInRange(excludeRanges, firstSixDigits) : false;

        // matchedScheme only serves the log line, and the result is simply whether it was set.
        PaymentDetailsScheme matchedScheme = null;
        if (isInIncludeRanges && !isInExcludeRanges) {
            matchedScheme = scheme;
        }
        Log.t(TAG, "compatible scheme=" + matchedScheme);

        return matchedScheme != null;
    }

    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.t(TAG, "checking if scheme=" + scheme + " is compatible with track2");
        return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * Keeps the first six and last four digits and replaces the middle through
     * Helper.fillStringWithCharacter with the middle's length. For "4111111111111111" a run of six
     * mask characters sits between 411111 and 1111. Input that does not match, or is null, is
     * returned unchanged.
     */
    public static String maskAccountNumber(String accountNumber) {
        Log.t(TAG, "generating masked number");
        String output = accountNumber;

        if (accountNumber != null) {
            Matcher matcher = CardHelper.ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
            if (matcher.matches()) {
                String calculatedNumber = matcher.group(1)
                        + Helper.fillStringWithCharacter(matcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR)
                        + matcher.group(3);
                Log.d(TAG, "got converted to: " + calculatedNumber);
                output = calculatedNumber;
            }
        }

        return output;
    }

    /**
     * Rebuilds the track without the start sentinel, trailing F or end sentinel, and always uses
     * 'D' as separator even when the input had '='. The account number is masked like
     * maskAccountNumber, expiry and service code stay readable, and the discretionary data is
     * replaced by filler of its length. Unmatched input is returned as is.
     */
    public static String maskTrack2Data(String track2) {
        Log.d(TAG, "generating masked track2");
        String output = track2;
        if (track2 != null) {
            Matcher matcher = CardHelper.TRACK2_REGEX.matcher(track2);
            if (matcher.matches()) {
                String number = matcher.group(2);
                String expiryDate = matcher.group(5);
                String serviceCode = matcher.group(6);
                String discretionaryData = matcher.group(7);

                String calculatedNumber = CardHelper.maskAccountNumber(number + matcher.group(3)
                        + matcher.group(4));
                output = calculatedNumber + "D" + expiryDate + serviceCode
                        + Helper.fillStringWithCharacter(discretionaryData.length(), ACCOUNT_NUMBER_MASKED_CHAR);
                Log.d(TAG, "got converted to: " + output);
            }
        }
        return output;
    }

    /**
     * Unlike maskAccountNumber, the first six digits are masked too, so only the last four stay
     * readable.
     */
    public static String maskedAccountNumberForReceiptFromAccountNumber(String accountNumber) {
        Log.d(TAG, "generating masked number for receipt");
        String output = accountNumber;

        if (accountNumber != null) {
            Matcher matcher = CardHelper.ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
            if (matcher.matches()) {
                String calculatedNumber = Helper.fillStringWithCharacter(matcher.group(1).length(),
                        ACCOUNT_NUMBER_MASKED_CHAR)
                        + Helper.fillStringWithCharacter(matcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR)
                        + matcher.group(3);
                Log.d(TAG, "got converted to: " + calculatedNumber);
                output = calculatedNumber;
            }
        }

        return output;
    }

    /**
     * Returns the enum constant name of the scheme chosen by schemeForAid, which is UNKNOWN when
     * no configured AID matches.
     */
    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        PaymentDetailsScheme foundScheme = schemeForAid(aid, accountNumber, track2);
        return foundScheme.name();
    }

    /**
     * Joins groups 2 to 4 into the full account number. Returns an empty string rather than null
     * on no match, and logs only the masked form.
     */
    public static String parseAccountNumberFromTrack2(String track2) {
        String number = "";
        if (track2 != null) {
            Matcher matcher = CardHelper.TRACK2_REGEX.matcher(track2);

            if (matcher.matches()) {
                number = matcher.group(2) + matcher.group(3) + matcher.group(4);
                Log.t(TAG, "foundNumberFromTrack2 number=" + maskAccountNumber(number));
            }
        }
        return number;
    }

    /**
     * Returns the four-digit YYMM expiry, or "=" when the track has no expiry field, or null if
     * the track does not match.
     */
    public static String parseExpiryDateFromTrack2(String track2) {
        String emvDate = null;

        if (track2 != null) {
            Matcher matcher = CardHelper.TRACK2_REGEX.matcher(track2);
            if (matcher.matches()) {
                emvDate = matcher.group(5);
                Log.t(TAG, "found emv date=" + emvDate);
            }
        }

        return emvDate;
    }

    /**
     * Returns the three-digit service code, "=" when the field is absent, or null if the track
     * does not match.
     */
    public static String parseServiceCodeFromTrack2(String track2) {
        String serviceCode = null;

        if (track2 != null) {
            Matcher matcher = CardHelper.TRACK2_REGEX.matcher(track2);
            if (matcher.matches()) {
                serviceCode = matcher.group(6);
                Log.t(TAG, "found service code=" + serviceCode);
            }
        }

        return serviceCode;
    }

    /**
     * When isCoBranded is set, co-branded BINs are tried first. If that finds nothing, or
     * isCoBranded is false, the regular include and exclude ranges are tried. In each pass the
     * first scheme in getAllValidSchemes order wins, and UNKNOWN is returned when none match.
     */
    public static PaymentDetailsScheme schemeForAccountNumber(String accountNumber, boolean isCoBranded) {
        List<PaymentDetailsScheme> allValidSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
        PaymentDetailsScheme foundScheme = PaymentDetailsScheme.UNKNOWN;

        if (isCoBranded) {

            for (PaymentDetailsScheme aScheme : allValidSchemes) {
                if (isSchemeCoBrandCompatibleWithAccountNumber(aScheme, accountNumber)) {
                    foundScheme = aScheme;
                    break;
                }
            }
        }

        if (foundScheme.equals(PaymentDetailsScheme.UNKNOWN)) {
            for (PaymentDetailsScheme aScheme : allValidSchemes) {
                if (isSchemeCompatibleWithAccountNumber(aScheme, accountNumber)) {
                    foundScheme = aScheme;
                    break;
                }
            }
        }
        return foundScheme;
    }

    /**
     * With several schemes sharing the AID, each scheme is tested against the account number first
     * and then against track 2, and the first compatible one wins. If neither matches, or both are
     * null, the first scheme in the list is kept.
     */
    public static PaymentDetailsScheme schemeForAid(byte[] aid, String accountNumber, String track2) {
        List<PaymentDetailsScheme> schemes = schemesForAid(aid);
        PaymentDetailsScheme foundScheme;

        if (schemes.isEmpty()) {
            foundScheme = PaymentDetailsScheme.UNKNOWN;
        } else if (schemes.size() == 1) {
            foundScheme = schemes.get(0);
        } else {
            foundScheme = schemes.get(0);
            for (PaymentDetailsScheme scheme : schemes) {
                if (accountNumber != null && isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
                    foundScheme = scheme;
                    break;
                } else if (track2 != null && isSchemeCompatibleWithTrack2(scheme, track2)) {
                    foundScheme = scheme;
                    break;
                }
            }
        }
        return foundScheme;
    }

    /**
     * A scheme is added once for every one of its AIDs that prefixes the hex form of the given
     * AID, so the list can hold the same scheme more than once. The order follows
     * getAllValidSchemes.
     */
    public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
        String hexAidString = ByteHelper.toHexShortString(aid);

        List<PaymentDetailsScheme> foundSchemes = new ArrayList<PaymentDetailsScheme>();

        for (PaymentDetailsScheme aScheme : PaymentDetailsSchemesContainer.getAllValidSchemes()) {

            PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(aScheme);
            String[] supportedAids = container.getAids();

            for (String compareAidString : supportedAids) {

                if (hexAidString.startsWith(compareAidString)) {
                    foundSchemes.add(aScheme);
                }
            }
        }

        return foundSchemes;
    }
}
