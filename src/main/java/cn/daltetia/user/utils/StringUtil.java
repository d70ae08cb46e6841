/*
 * Static helpers for null-tolerant string checks, number parsing that falls back to zero,
 * substring replacement, delimited joins and splits, loose date-string parsing and tidy-up, HTML
 * padding and escaping, and hex/byte conversion. Several date methods share one split step: text
 * before the first space is the date, text after it is the time, a space before index 8 rejects
 * the input, and fractional seconds after a '.' are dropped. Date and number parsing goes through
 * string2int, which cuts at '.' and yields 0 for anything unparseable, so bad parts become zeros
 * instead of exceptions. The replacement helpers all funnel through replaceStr, formatDate builds
 * on string2Calendar, and string2BigDecimal builds on string2double, which gates its input with
 * isNumeric. The class holds no state.
 */
package cn.daltetia.user.utils;

import java.math.BigDecimal;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtil {

	/**
	 * 功能描述：将一个字符串数组转换成一个字符串 [0-M];[M-N]
	 * 
	 * @param arr
	 *            [] 字符串数组
	 * @return String
	 */
	public static String array2string(String[] arr, String strSpc) {
		// A null or empty array gives "", not null.
		if (arr == null || arr.length == 0)
			return "";
		StringBuffer sbTemp = new StringBuffer();
		// Every element is followed by strSpc, the last one too, and null elements add only the
		// separator, so {"a", null, "b"} with ";" gives "a;;b;".
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null)
				sbTemp.append(strSpc);
			else
				sbTemp.append(arr[i]).append(strSpc);
		}
		return sbTemp.toString();
	}

	/**
	 * 功能描述：将一个字符串数组转换成一个字符串 [0-M];[M-N]
	 * 
	 * @param arr
	 *            [] 字符串数组
	 * @return String
	 */
	public static String array2string(String[] arr) {
		// The default separator ";" matches the one used by isInChain and string2array.
		return array2string(arr, ";");
	}

	/**
	 * 功能描述：判断日期是否正确 合法的日期为： yyyy-MM-dd 合法时间为： HH:mm:ss yyyy-MM-dd HH:mm:ss
	 * yyyy-MM-dd HH:mm 1000<=yyyy<=9999
	 * 
	 * @param strIn
	 *            String
	 * @return boolean
	 */
	public static boolean isDate(String strIn) {
		boolean bDate = false;
		// Input shorter than 8 characters is rejected, since the shortest date form accepted here,
		// "yyyy-M-d", has 8.
		if (strIn != null && strIn.length() >= 8) {
			String strDate;
			String strTime;
			// Only the first space separates date from time, and with no space the time defaults
			// to midnight.
			int intSpace = strIn.indexOf(" ");
			if (intSpace < 0) {
				strDate = strIn.trim();
				strTime = "00:00:00";
			} else {
				// A space before index 8 means the date part is too short, so "2004-1 1 10:00" is
				// rejected here.
				if (intSpace < 8) {
					return false;
				}
				// This counts colon-separated tokens over the whole string, so exactly two means
				// an "HH:mm" time and ":00" is appended, e.g. "2004-1-1 10:10" becomes "2004-1-1
				// 10:10:00". It must run before the substring calls so that strTime picks up the
				// seconds.
				if (split(strIn, ":").length == 2) {
					strIn += ":00";
				}
				strDate = strIn.substring(0, intSpace).trim();
				strTime = strIn.substring(intSpace).trim();

				// 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
				if (strTime.indexOf(".") > -1) {
					strTime = strTime.substring(0, strTime.indexOf(".")).trim();
				}
			}
			// The time must be 5 to 8 characters, e.g. "1:2:3" up to "10:10:10".
			if (strDate.length() >= 8 && strDate.length() <= 10) {
				if (strTime.length() >= 5 && strTime.length() <= 8) {
					String[] arrDate = strDate.split("-");
					String[] arrTime = strTime.split(":");
					// Exactly three parts are required on each side, so "2004-1-1-1" or a time
					// without seconds fails.
					if (arrDate.length == 3 && arrTime.length == 3) {
						// string2int returns 0 for a non-numeric part, so such a year fails the
						// range check instead of throwing.
						int iYear = string2int(arrDate[0]);
						if (iYear >= 1000 && iYear <= 9999) {
							int iMonth = string2int(arrDate[1]);
							if (iMonth >= 1 && iMonth <= 12) {
								int iDay = string2int(arrDate[2]);
								// The day is only range-checked here, and month lengths are left
								// to the strict parse below.
								if (iDay >= 1 && iDay <= 31) {
									int iHour = string2int(arrTime[0]);
									if (iHour >= 0 && iHour <= 23) {
										int iMinute = string2int(arrTime[1]);
										if (iMinute >= 0 && iMinute <= 59) {
											int iSecond = string2int(arrTime[2]);
											if (iSecond >= 0 && iSecond <= 59) {
												try {
													SimpleDateFormat dateFormat = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
													// Non-lenient parsing rejects combinations that pass
													// every range check, such as 2004-2-30, and the
													// string is rebuilt from the ints so "02" and "2"
													// are both accepted; any parse exception makes the
													// result false.
													dateFormat.setLenient(false);
													dateFormat.parse(iYear + "-" + iMonth + "-" + iDay
															+ " " + iHour + ":" + iMinute + ":"
															+ iSecond);
													bDate = true;
												} catch (Exception e) {
													bDate = false;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return bDate;
	}

	/**
	 * 功能描述：判断是否为双精度数
	 * 
	 * @param str
	 *            String
	 * @return boolean
	 */
	public static boolean isDouble(String str) {
		boolean isDouble = false;
		try {
			 // Double.parseDouble trims surrounding whitespace and also accepts forms such as
			 // "1e3", "NaN" and "Infinity"; a null or malformed input throws and leaves the result
			 // false.
			 Double.parseDouble(str);
			isDouble = true;
		} catch (Exception e) {
			// do nothing
		}
		return isDouble;
	}

	/**
	 * 功能描述：判断这个字符串是否非空 !!!首先需要trim,然后
	 * 
	 * @param s
	 *            原字符串
	 * @return boolean null返回false
	 */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 功能描述：判断这个字符串是否为空 !!!首先需要trim,然后
	 * 
	 * @param s
	 *            原字符串
	 * @return boolean null返回true
	 */
	public static boolean isEmpty(String s) {
		// Through isNull, the text "null" in any case counts as empty, and so does whitespace-only
		// text, so isNotEmpty("NULL") is false.
		return isNull(s) || s.trim().equalsIgnoreCase("");
	}

	/**
	 * 功能描述：判断一个字符是否在一个以;分隔的字符串内
	 * 
	 * @param strChain
	 *            String
	 * @param strIn
	 *            String
	 * @return boolean
	 */
	public static boolean isInChain(String strChain, String strIn) {
		if (strChain == null || strChain.length() == 0)
			return false;
		if (strIn == null || strIn.length() == 0)
			return false;
		// Wrapping both strings in ";" makes only whole entries match, e.g. isInChain("ab;cd",
		// "b") is false while isInChain("ab;cd", "cd") is true.
		return (";" + strChain + ";").indexOf(";" + strIn + ";") > -1;
	}

	/**
	 * 功能描述：判断是否为整型数
	 * 
	 * @param str
	 *            String
	 * @return boolean
	 */
	public static boolean isInteger(String str) {
		boolean isInt = false;
		try {
			// Integer.parseInt does not trim, so " 5" is false, while "+5" is true; values outside
			// int range and null are false.
			Integer.parseInt(str);
			isInt = true;
		} catch (Exception e) {
			// do nothing
		}
		return isInt;
	}

	/**
	 * 功能描述：判断是否这个字符串为空 null "null"
	 * 
	 * @param s
	 *            原字符串
	 * @return boolean
	 */
	public static boolean isNull(String s) {
		// The literal text "null" in any case is treated like a null reference, while "" is not
		// null here.
		return s == null || s.equalsIgnoreCase("null");
	}

	/**
	 * 判断一个字符串中是否为数字（包含"-,.")
	 * 
	 * @param str
	 *            String
	 * @return boolean
	 */
	public static boolean isNumeric(String str) {
		if (null == str)
			return false;
		// dom counts decimal points, and a second one fails at once.
		int dom = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '.') {
				dom += 1;
				if (dom > 1)
					return false;
			} else {
				// A '-' is allowed only at index 0, and anywhere else it fails the digit test;
				// because nothing fails on them, "", "-", "." and "-." all return true.
				if (i == 0 && str.substring(0, 1).equalsIgnoreCase("-")) {
				} else if (str.charAt(i) > '9' || str.charAt(i) < '0') {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 功能描述：Object转整数
	 * 
	 * @param o
	 *            Object
	 * @return int
	 */
	public static int object2int(Object o) {
		int i = 0;
		if (o != null) {
			try {
				String s = o.toString();
				// This relies on toString, so an Integer 5 gives 5, but a Double 5.0 gives "5.0",
				// which fails, prints a stack trace and returns 0; unlike string2int there is no
				// cut at '.'.
				i = Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/*
	 * 功能描述：Object转字符串
	 * 
	 * @param o Object
	 * 
	 * @return String
	 */
	public static String object2string(Object o) {
		String s = null;
		if (o == null)
			s = "";
		else {
			try {
				// A Clob is read whole from position 1, since JDBC positions are 1-based. On any
				// exception s stays null, so only a null input yields "".
				if (o instanceof Clob) {
					Clob clob = (Clob) o;
					s = clob.getSubString(1, (int) clob.length());
				} else {
					s = o.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * 功能描述：将非法字符转换成空格
	 * 
	 * @param s
	 *            原字符串
	 * @return String
	 */
	public static String replaceErrorStr(String s) {
		if (s != null) {
			// Each bracket, quote and comma becomes one space, so the length is kept, e.g. "a,'b'"
			// becomes "a  b ".
			s = replaceStr(s, "[", " ");
			s = replaceStr(s, "]", " ");
			s = replaceStr(s, "\'", " ");
			s = replaceStr(s, "\"", " ");
			s = replaceStr(s, ",", " ");
		}
		return s;
	}


	/**
	 * 功能描述：用newStr替换原字符串中的某字符串
	 * 
	 * @param s
	 *            原字符串
	 * @param oldStr
	 *            旧字符串
	 * @param newStr
	 *            新字符串
	 * @return String
	 */
	public static String replaceStr(String s, String oldStr, String newStr) {
		// An empty oldStr returns s unchanged, since it would otherwise match at every position.
		if (s == null || oldStr == null || oldStr.length() == 0 || newStr == null)
			return s;
		int iBegin = 0;
		while (s.indexOf(oldStr, iBegin) != -1) {
			iBegin = s.indexOf(oldStr, iBegin);
			s = s.substring(0, iBegin) + newStr + s.substring(oldStr.length() + iBegin);
			// The search resumes after the inserted newStr, so a newStr that contains oldStr is
			// not rescanned: replaceStr("aa", "a", "ab") gives "abab".
			iBegin += newStr.length();
		}
		return s;
	}

	/**
	 * 功能描述：将换行转换成字符串:$return()
	 * 
	 * @param s
	 *            输入字符串
	 * @return String 输出字符串
	 */
	public static String replaceReturn(String s) {
		if (s != null) {
			// "\r\n" is replaced first so a CRLF pair becomes one marker rather than two, e.g.
			// "a\r\nb" becomes "a$return()b".
			s = replaceStr(s, "\r\n", "$return()");
			s = replaceStr(s, "\r", "$return()");
			s = replaceStr(s, "\n", "$return()");
		}
		return s;
	}

	/**
	 * 功能描述：将字符串:$return()转换换行
	 * 
	 * @param s
	 *            输入字符串
	 * @return String 输出字符串
	 */
	public static String replaceReturnBack(String s) {
		if (s != null) {
			// Every marker becomes "\r\n", so a lone "\n" turned into a marker by replaceReturn
			// comes back as "\r\n".
			s = replaceStr(s, "$return()", "\r\n");
		}
		return s;
	}

	/**
	 * 功能描述：剔除掉特殊字符
	 * 
	 * @param s
	 *            原字符串
	 * @return String
	 */
	public static String emptySpecChar(String s) {
		if (s != null) {
			s = StringUtil.replaceStr(s, "`", "");
			s = StringUtil.replaceStr(s, "~", "");
			s = StringUtil.replaceStr(s, "!", "");
			s = StringUtil.replaceStr(s, "#", "");
			s = StringUtil.replaceStr(s, "$", "");
			s = StringUtil.replaceStr(s, "%", "");
			s = StringUtil.replaceStr(s, "^", "");
			s = StringUtil.replaceStr(s, "*", "");
			s = StringUtil.replaceStr(s, "(", "");
			s = StringUtil.replaceStr(s, ")", "");
			s = StringUtil.replaceStr(s, "-", "");
			s = StringUtil.replaceStr(s, "_", "");
			s = StringUtil.replaceStr(s, "=", "");
			s = StringUtil.replaceStr(s, "+", "");
			s = StringUtil.replaceStr(s, "\\", "");
			s = StringUtil.replaceStr(s, "|", "");
			s = StringUtil.replaceStr(s, "{", "");
			s = StringUtil.replaceStr(s, "}", "");
			s = StringUtil.replaceStr(s, "[", "");
			s = StringUtil.replaceStr(s, "]", "");
			s = StringUtil.replaceStr(s, ":", "");
			s = StringUtil.replaceStr(s, ";", "");
			s = StringUtil.replaceStr(s, "\"", "");
			s = StringUtil.replaceStr(s, "'", "");
			s = StringUtil.replaceStr(s, "<", "");
			s = StringUtil.replaceStr(s, ">", "");
			s = StringUtil.replaceStr(s, ",", "");
			s = StringUtil.replaceStr(s, ".", "");
			s = StringUtil.replaceStr(s, "/", "");
			s = StringUtil.replaceStr(s, "?", "");
		}
		return s;
	}

	/**
	 * 功能描述：按照定长度拆分字符串
	 * 
	 * @param strIn
	 *            原字符串
	 * @param iLength
	 *            每段长度
	 * @return String[] 字符段
	 */
	public static String[] split(String strIn, int iLength) {
		String[] arr = null;
		// A null string or a non-positive length gives null rather than an empty array.
		if (strIn != null && iLength > 0) {
			if (strIn.length() <= iLength) {
				arr = new String[] { strIn };
			} else {
				// The piece count rounds up: length 10 with iLength 4 gives 2 plus 1, so three
				// pieces covering 0-4, 4-8 and 8-10.
				int iNum = strIn.length() / iLength;
				if (strIn.length() % iLength > 0) {
					iNum++;
				}
				arr = new String[iNum];
				int iB;
				int iE;
				for (int i = 0; i < arr.length; i++) {
					iB = i * iLength;
					iE = (i + 1) * iLength;
					// Only the last piece can run past the end, so it is cut to the string length.
					if (iE > strIn.length()) {
						iE = strIn.length();
					}
					arr[i] = strIn.substring(iB, iE);
				}
			}
		}
		return arr;
	}

	/**
	 * 功能:将字符串按 分割条件分割 入口参数： 字符串 s ， 分割条件seperator
	 * 
	 * 出口参数：字符串数组
	 */
	public static String[] split(String s, String seperator) {
		List<String> token = new ArrayList<String>();
		// StringTokenizer treats every character of seperator as a delimiter and skips empty
		// tokens, so "a::b" with ":" gives {"a", "b"}, unlike String.split.
		StringTokenizer st = new StringTokenizer(s, seperator);
		while (st.hasMoreTokens()) {
			token.add(st.nextToken());
		}
		int n = token.size(); // 取得子串的个数
		String[] section = new String[n];
		for (int i = 0; i < n; i++) {
			section[i] = token.get(i);
		}
		return section;
	}

	/**
	 * 功能描述：String转||式的日历表示
	 * 
	 * @param strIn
	 *            原字符串 标准String通用形式
	 * @return Calendar
	 */
	public static Calendar string2Calendar(String strIn) {
		GregorianCalendar calendar = null;
		if (strIn != null && strIn.length() >= 8) {
			String strDate;
			String strTime;
			int intSpace = strIn.indexOf(" ");
			if (intSpace < 0) {
				strDate = strIn.trim();
				strTime = "00:00:00";
			} else {
				if (intSpace < 8) {
					return calendar;
				}
				strDate = strIn.substring(0, intSpace).trim();
				strTime = strIn.substring(intSpace).trim();
			}
			// 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
			if (strTime.indexOf(".") > 0) {
				strTime = strTime.substring(0, strTime.indexOf("."));
			}
			if (strDate.length() >= 8 && strDate.length() <= 10) {
				// Any time from 1 to 8 characters passes, so "2004-1-1 10" is accepted and padded
				// below.
				if (strTime.length() >= 1 && strTime.length() <= 8) {
					String[] arrDate = strDate.split("-");

					// Parts beyond the third are ignored, so "2004-1-1-5" uses only year, month
					// and day.
					if (arrDate.length >= 3) {
						String[] arrTime = strTime.split(":");
						// Missing minute and second are filled with "0", e.g. "10" becomes
						// 10:00:00 and "10:30" becomes 10:30:00.
						if (arrTime.length < 3) {
							String[] arrTemp = new String[3];
							arrTemp[0] = arrTime[0];
							if (arrTime.length == 1) {
								arrTemp[1] = "0";
								arrTemp[2] = "0";
							} else {
								arrTemp[1] = arrTime[1];
								arrTemp[2] = "0";
							}
							arrTime = arrTemp;
						}

						// The month is reduced by 1 because Calendar months start at 0.
						// GregorianCalendar is lenient by default, so out-of-range parts roll
						// over, e.g. "2004-13-1" becomes January 2005, and an unparseable month
						// (0) becomes December of the year before.
						calendar = new GregorianCalendar(string2int(arrDate[0]),
								string2int(arrDate[1]) - 1, string2int(arrDate[2]),
								string2int(arrTime[0]), string2int(arrTime[1]),
								string2int(arrTime[2]));
					}
				}
			}
		}
		return calendar;
	}

	/**
	 * 功能描述：String转日期表示
	 * 
	 * @param strIn
	 *            原字符串 标准String通用形式
	 * @return Date
	 */
	public static Date string2Date(String strIn) {
		// This uses the same parsing and padding as string2Calendar, but strips fractional seconds
		// only when a space is present.
		Date date = null;
		if (strIn != null && strIn.length() >= 8) {
			String strDate;
			String strTime;
			int intSpace = strIn.indexOf(" ");
			if (intSpace < 0) {
				strDate = strIn.trim();
				strTime = "00:00:00";
			} else {
				if (intSpace < 8) {
					return date;
				}
				strDate = strIn.substring(0, intSpace).trim();
				strTime = strIn.substring(intSpace).trim();

				// 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
				if (strTime != null && strTime.indexOf(".") > -1) {
					strTime = strTime.substring(0, strTime.indexOf("."));
				}
			}
			if (strDate.length() >= 8 && strDate.length() <= 10) {
				if (strTime.length() >= 1 && strTime.length() <= 8) {
					String[] arrDate = strDate.split("-");
					if (arrDate.length >= 3) {
						String[] arrTime = strTime.split(":");
						if (arrTime.length < 3) {
							String[] arrTemp = new String[3];
							arrTemp[0] = arrTime[0];
							if (arrTime.length == 1) {
								arrTemp[1] = "0";
								arrTemp[2] = "0";
							} else {
								arrTemp[1] = arrTime[1];
								arrTemp[2] = "0";
							}
							arrTime = arrTemp;
						}

						Calendar cal = new GregorianCalendar(string2int(arrDate[0]),
								string2int(arrDate[1]) - 1, string2int(arrDate[2]),
								string2int(arrTime[0]), string2int(arrTime[1]),
								string2int(arrTime[2]));
						// The instant is computed in the default time zone.
						date = cal.getTime();
					}
				}
			}
		}
		return date;
	}

	/**
	 * 功能描述：将日期格式化成字符串 yyyy-MM-dd HH:mm:ss yyyy MM dd HH mm ss
	 * 
	 * @param strIn
	 *            字符串形式的日期
	 * @param strFormat
	 *            字符串形式的日期格式
	 * @return String
	 */
	public static String formatDate(String strIn, String strFormat) {
		// The result inherits the lenient roll-over of string2Calendar, and null is returned when
		// it cannot build a calendar; e.g. "2004-1-1 1:10" with "yyyy/MM/dd HH:mm" gives
		// "2004/01/01 01:10".
		Calendar cal = string2Calendar(strIn);
		if (cal == null)
			return null;
		SimpleDateFormat df = new SimpleDateFormat(strFormat);
		return df.format(cal.getTime());
	}

	/**
	 * 功能描述：将日期格式化成字符串yyyy-MM-dd HH:mm:ss
	 * 
	 * @param strIn
	 *            字符串形式的日期 String 参考值: 2004-1-1 2004-1-1 1:10:00 2004-1-1 23:10:00
	 * @return String 2004-01-01 2004-01-01 01:10:00 2004-01-01 23:10:00
	 */
	public static String formatDate(String strIn) {
		if (strIn == null || strIn.length() < 8)
			return null;
		String strFormat;
		String strTrim = strIn.trim();
		// The pattern depends only on whether a space is present: "2004-1-1" gives "2004-01-01",
		// and "2004-1-1 1:10:00" gives "2004-01-01 01:10:00".
		int intSpace = strTrim.indexOf(" ");
		if (intSpace < 0) {
			strFormat = "yyyy-MM-dd";
		} else {
			strFormat = "yyyy-MM-dd HH:mm:ss";
		}
		return formatDate(strIn, strFormat);
	}

	/**
	 * 功能描述：将字符串转换成double
	 * 
	 * @param sIn
	 *            String 数字字符串
	 * @return double
	 */
	public static double string2double(String sIn) {
		// Blank, null or "null" text gives 0, and so does anything isNumeric rejects, such as
		// "1e3"; "-.5" gives -0.5.
		if (trimNull(sIn).trim().equals("")) {
			return 0;
		} else if (isNumeric(sIn) && sIn.matches(".*[0-9].*")) {
			// isNumeric also passes "-" and "." alone, which hold no digit.
			return (Double.parseDouble(sIn));
		} else {
			return 0;
		}
	}

	/**
	 * 功能描述：将字符串转换成int，如果不成功，返回0
	 * 
	 * @param str
	 *            数字字符串
	 * @return int
	 */
	public static int string2int(String str) {
		int i = 0;
		if (str != null) {
			try {
				// The text is cut at the first '.', so "12.9" gives 12 and "-3.7" gives -3. ".5",
				// " 5", overflow and non-digits give 0 because the exception is swallowed.
				i = Integer.parseInt(str.indexOf(".") > -1 ? str.substring(0, str.indexOf("."))
						: str);
			} catch (Exception e) {
			}
		}
		return i;
	}

	/**
	 * 功能描述：将一个字符串数组转换成一个字符串 '[0]','[1]','[2]'……
	 * 
	 * @param arr
	 *            [] 字符串数组
	 * @return String
	 */
	public static String array2sqlin(String[] arr) {
		if (arr == null || arr.length == 0)
			return "";
		StringBuffer sbTemp = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			// Each element is quoted, with inner single quotes doubled, so {"a", "O'B"} gives
			// 'a','O''B'; a null element comes back from replaceStr as null and is appended as
			// 'null'.
			sbTemp.append("'").append(StringUtil.replaceStr(arr[i], "'", "''")).append("'");
			if (i < arr.length - 1)
				sbTemp.append(",");
		}
		return sbTemp.toString();
	}

	/**
	 * 功能描述：日期清理,针对yyyy-MM-dd HH:mm:ss yyyy-1-1 HH:mm:ss 这个比较多,其他形式的均忽略
	 * 
	 * @param strIn
	 *            输入日期
	 * @return String
	 */
	public static String trimDate(String strIn) {
		StringBuffer sbDateTime = new StringBuffer();
		if (strIn != null && strIn.length() >= 8) {
			String strDate;
			String strTime;
			int intSpace = strIn.indexOf(" ");
			if (intSpace < 0) {
				strDate = strIn.trim();
				// With no space the time is empty, so only the date is output.
				strTime = "";
			} else {
				if (intSpace < 8) {
					return sbDateTime.toString();
				}
				strDate = strIn.substring(0, intSpace).trim();
				strTime = strIn.substring(intSpace).trim();
			}
			// 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
			if (strTime.indexOf(".") > 0) {
				strTime = strTime.substring(0, strTime.indexOf("."));
			}
			if (strDate.length() >= 8 && strDate.length() <= 10) {
				// A date of 1900-01-01 or 1900-1-1 yields "", whatever the time.
				if (!strDate.equals("1900-01-01") && !strDate.equals("1900-1-1")) {
					sbDateTime.append(strDate);
					if (strTime.length() >= 5 && strTime.length() <= 8) {
						// The time is kept only when it is 5 to 8 characters long and not a zero
						// time: "2004-1-1 10:10:10.5" gives "2004-1-1 10:10:10", and "2004-1-1
						// 00:00:00" gives "2004-1-1". The date itself is not reformatted.
						if (!strTime.equals("00:00:00") && !strTime.equals("0:0:0")) {
							sbDateTime.append(" ");
							sbDateTime.append(strTime);
							return sbDateTime.toString();
						}
						return sbDateTime.toString();
					}
					return sbDateTime.toString();
				}

			}
		}
		return sbDateTime.toString();
	}

	/**
	 * 功能描述：日期清理,针对yyyy-MM-dd HH:mm:ss yyyy-1-1 HH:mm:ss 这个比较多,其他形式的均忽略
	 * 针对json输出,需要特别处理
	 * 
	 * @param strIn
	 *            输入日期
	 * @return String
	 */
	public static String trimDateOut(String strIn) {
		StringBuffer sbDateTime = new StringBuffer();
		if (strIn != null && strIn.length() >= 8) {
			String strDate;
			String strTime;
			int intSpace = strIn.indexOf(" ");
			if (intSpace < 0) {
				strDate = strIn.trim();
				strTime = "";
			} else {
				if (intSpace < 8) {
					return sbDateTime.toString();
				}
				strDate = strIn.substring(0, intSpace).trim();
				strTime = strIn.substring(intSpace).trim();
			}
			// 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
			if (strTime.indexOf(".") > 0) {
				strTime = strTime.substring(0, strTime.indexOf("."));
			}
			if (strDate.length() >= 8 && strDate.length() <= 10) {
				// Unlike trimDate, the time length is tested before the 1900 check, so input with
				// no valid time returns the date part as it is, even "1900-01-01", while
				// "1900-01-01 10:00:00" gives "".
				if (strTime.length() >= 5 && strTime.length() <= 8) {
					if (!strDate.equals("1900-01-01") && !strDate.equals("1900-1-1")) {
						sbDateTime.append(strDate);
						if (!strTime.equals("00:00:00") && !strTime.equals("0:0:0")) {
							String[] arrTime = strTime.split(":");
							// A time with fewer than three parts, such as "10:30", outputs only
							// the date.
							if (arrTime.length < 3) {
								return sbDateTime.toString();
							}
							sbDateTime.append(" ");
							sbDateTime.append(arrTime[0]);
							sbDateTime.append(":");
							sbDateTime.append(arrTime[1]);
							// Seconds of "00" or "0" are dropped, so "2004-1-1 10:30:00" gives
							// "2004-1-1 10:30", while "10:30:15" keeps its seconds; hours and
							// minutes stay as written.
							if (!arrTime[2].equals("00") && !arrTime[2].equals("0")) {
								sbDateTime.append(":");
								sbDateTime.append(arrTime[2]);
							}
							return sbDateTime.toString();
						}
						return sbDateTime.toString();
					}
					return sbDateTime.toString();
				}
				// 无有效时间部分时原样返回日期部分
				return strDate;
			}
		}
		return sbDateTime.toString();
	}

	/**
	 * 功能描述：通过整数转换成字符串
	 * 
	 * @param i
	 *            int
	 * @return String
	 */
	public static String trimNull(int i) {
		return String.valueOf(i);
	}

	/**
	 * 功能描述：trim（），可处理null，null转换成空
	 * 
	 * @param s
	 *            原始字符串
	 * @return String
	 */
	public static String trimNull(String s) {
		// The literal "null" in any case gives "", and other input is trimmed.
		return isNull(s) ? "" : s.trim();
	}

	/**
	 * 功能描述：计算字符串宽度,主要用于处理特殊符号,计算输出时采用html半角空格形式显示&nbsp;,用中文逗号——比较合适
	 * 
	 * @param s
	 *            String
	 * @return int
	 */
	public static int getWidthOfString(String s) {
		if (s == null || s.length() == 0)
			return 0;
		int l = 0;
		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			// Each UTF-16 char at or above U+4E00 counts as 2 and any other as 1, so "ab中" gives
			// 4; both halves of a surrogate pair lie above that point, so such a character counts
			// 4.
			if (ch[i] >= (char) Integer.parseInt("4E00", 16)) {
				l = l + 2;
			} else {
				l = l + 1;
			}
		}
		return l;
	}

	/**
	 * 功能描述：将字符串转换成布尔型
	 * 
	 * @param strBoolean
	 *            String
	 * @return boolean
	 */
	public static boolean string2Boolean(String strBoolean) {
		if (strBoolean == null || strBoolean.length() == 0)
			return false;
		// Only the exact lowercase "true" after trimming is true, so "TRUE" and "1" are false.
		return "true".equals(strBoolean.trim());
	}

	/**
	 * 功能描述：在两侧补&nbsp;,使字符串达到最小宽度
	 * 
	 * @param s
	 *            原始字符串
	 * @param iMinWidth
	 *            最小宽度
	 * @return String
	 */
	public static String trimMinWidth(String s, int iMinWidth) {
		if (s == null || s.length() == 0)
			return s;
		if (iMinWidth <= 0)
			return s;

		// The width is measured with getWidthOfString, so a character counted as 2 there needs
		// less padding.
		int iAdd = iMinWidth - getWidthOfString(s);

		if (iAdd > 0) {
			// Each pass adds one &nbsp; on each side and the loop runs ceil(iAdd/2) times. For
			// example, width 3 and minimum 8 give iAdd 5, so 3 passes add 3 &nbsp; on each side.
			for (int i = 0; i < iAdd; i += 2) {
				s = "&nbsp;" + s + "&nbsp;";
			}
		}
		return s;
	}

	/**
	 * 功能描述：字符串转货币型
	 * 
	 * @param str
	 *            String
	 * @return BigDecimal
	 */
	public static BigDecimal string2BigDecimal(String str) {
		// Text that string2double rejects becomes 0, and the result carries only double precision.
		double d = string2double(str);
		// valueOf takes the double's shortest decimal form, so "0.1" gives exactly 0.1.
		return BigDecimal.valueOf(d);
	}

	/******************************************************************************
	 * 功能描述：补足日期。
	 ***************************************************************************** 
	 */
	public static String aanvullingTimeDate(String strIn) {
	    StringBuffer sbDateTime = new StringBuffer();
	    if (strIn != null && strIn.length() >= 8) {
	      int intSpace = strIn.indexOf(" ");

	      String strDate;
	      String strTime;
	      if (intSpace < 0) {
	        strDate = strIn.trim();
	        // With no time part, " 00:00:00" is added, so "2004-1-1" gives "2004-1-1 00:00:00".
	        strTime = "00:00:00";
	      } else {
	        if (intSpace < 8) {
	          return sbDateTime.toString();
	        }
	        strDate = strIn.substring(0, intSpace).trim();
	        strTime = strIn.substring(intSpace).trim();
	      }
	      // 2004-1-1 10:10:10.50 ---- 2004-1-1 10:10:10
	      if (strTime.indexOf(".") > 0) {
	        strTime = strTime.substring(0, strTime.indexOf("."));
	      }
	      if (strDate.length() >= 8 && strDate.length() <= 10) {
	        // A date of 1900-01-01 or 1900-1-1 yields "".
	        if (!strDate.equals("1900-01-01") && !strDate.equals("1900-1-1")) {
	          sbDateTime.append(strDate);
	          // A time of 5 to 8 characters is appended as written, and any other time leaves only
	          // the date.
	          if (strTime.length() >= 5 && strTime.length() <= 8) {
	            sbDateTime.append(" ");
	            sbDateTime.append(strTime);
	            return sbDateTime.toString();
	          }
	          return sbDateTime.toString();
	        }

	      }
	    }
	    return sbDateTime.toString();
	  }

	/**
	 * 10进制算成16进制
	 * 
	 * @param iNumber
	 * @return
	 */
	public static String toHexString(int iNumber) {
		String str = "" + iNumber;
		try {
			// Integer.toHexString gives lowercase digits and the two's-complement form for
			// negatives, e.g. 255 gives "ff" and -1 gives "ffffffff".
			str = Integer.toHexString(iNumber);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 功能描述: 通过替换&,>, <符号 转换HTML字符串
	 * 
	 * @param sourceStr
	 * @return
	 */
	public static String replaceSpecialChar(String sourceStr) {
		String resultStr = sourceStr;

		if (isEmpty(resultStr)) {
			resultStr = "";
		}

		// '&' is escaped first so the '&' in "&lt;" and "&gt;" is not escaped again. Null, blank
		// or "null" input yields "".
		return resultStr.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * 根据指定的顺序对二维数组进行排序。
	 * 
	 * @param a
	 *            用于进行排序的数组
	 * @param b
	 *            用于参照的排序串
	 * @return a 按照b 的顺序进行排序后的 a 的数列
	 */
	public static String[][] sort2Array(String[][] a, String b) {
		String[][] back = a;
		if (a != null && b != null && a.length > 0) {
			// When a and b are non-null and a is not empty, a new array is built with a.length
			// rows, each sized like a[0], and only columns 0 and 1 are copied. Row h gets the row
			// of a whose key equals the h-th name in b, and the last match wins when keys repeat.
			// Rows for names not found stay filled with nulls. E.g. {{"x","1"},{"y","2"}} with
			// "y;x" gives {{"y","2"},{"x","1"}}.
			back = new String[a.length][a[0].length];
			String[] sort = split(b, ";");
			for (int h = 0; h < sort.length; h++) {
				for (int i = 0; i < a.length; i++) {
					if (sort[h].equals(a[i][0])) {
						back[h][0] = a[i][0];
						back[h][1] = a[i][1];
					}
				}
			}
		}
		return back;
	}

	/**
	 * 二行制转字符串
	 * 
	 * @param buf
	 * @return
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// The mask 0xFF reads each signed byte as 0 to 255, and one-digit results get a
			// leading zero, so {10, -1} gives "0AFF".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 字符串转二进制
	 * 
	 * @param hexStr
	 * @return
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		byte[] result = null;
		if (hexStr.length() < 1) {
			return result;
		} else {
			// Two hex digits make each byte, a trailing odd digit is ignored, and an empty string
			// gives null; "0AFF" gives {10, -1}, while a non-hex digit throws
			// NumberFormatException.
			result = new byte[hexStr.length() / 2];
			for (int i = 0; i < hexStr.length() / 2; i++) {
				int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
				int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
				result[i] = (byte) (high * 16 + low);
			}
		}
		return result;
	}
	/**
	 * 功能描述：将一个字符串转换成一个字符数组 [0];[1];[2]……
	 * 
	 * @param strIn
	 * 
	 * @return String[]
	 */
	public static String[] string2array(String strIn) {
		// The default separator is ";", matching array2string.
		return string2array(strIn, ";");
	}
	
	/*******************************************************************************
	 * 以指定字符为分割，将字符串转换成数组
	 * @param strSpc
	 *            指定的分割字符
	 *            若是"."、"|"和"*"特殊处理，"."-->"\\."、"|"-->"\\|"和"*"-->"\\*"
	 * @return 返回数组
	 ******************************************************************************/
	public static String[] string2array(String strIn,String strSpc) {
		String s ;
		if(strIn==null){
			s ="";
		}else{
			s=strIn.trim();
		}
		String[] ss ;
		// Blank text and the literal "null" give an empty array rather than null.
		if(StringUtil.isEmpty(s)){
			ss = new String[0];
		}else{
			// String.split takes a regular expression, so only ".", "|" and "*" are escaped here.
			// Other separators are used as written, and trailing empty entries are dropped, so
			// "a;;b;;" gives {"a", "", "b"}.
			if(".".equals(strSpc)){
				strSpc ="\\.";
			}else if("|".equals(strSpc)){
				strSpc ="\\|";
			}else if("*".equals(strSpc)){
				strSpc ="\\*";
			}
		    ss = s.split(strSpc);
		    }
		return ss;
		}
	
	

	/**
	 * 功能描述：将字符串转换成Long，如果不成功，返回0
	 * 
	 * @param str
	 *            数字字符串
	 * @return long
	 */
	public static long string2long(String str) {
		long i = 0;
		if (str != null) {
			try {
				// The text is cut at the first '.' like string2int, with long range, so "12.9"
				// gives 12; bad or overflowing text gives 0.
				i = Long.parseLong(str.indexOf(".") > -1 ? str.substring(0, str.indexOf("."))
						: str);
			} catch (Exception e) {
			}
		}
		return i;
	}

}
