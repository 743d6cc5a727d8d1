/*
 * Holds two display tables covering the 120 equal-tempered notes from C0 at 16.352Hz to B9 at
 * 15804Hz. One table spells the black keys as flats and the other as sharps, with matching
 * positions in both.
 */
package com.velsaria.awestuner.utils;

/**
 * Both arrays share one index layout: index = octave × 12 + semitones above C. Ten octaves of
 * twelve notes give indexes 0 to 119, and A4 sits at 4 × 12 + 9 = 57. Going up one octave adds 12
 * to the index and doubles the frequency, as with A3 220.00Hz, A4 440.00Hz and A5 880.00Hz.
 */
public class NoteTables
{

    public static String[] flatFrequencies = {"C0:        16.352Hz", "D\u266D0:    17.324Hz", "D0:        18.354Hz", "E\u266D0:    19.445Hz", "E0:        20.602Hz", "F0:        21.827Hz", "G\u266D0:    23.125Hz", "G0:        24.500Hz", "A\u266D0:    25.957Hz", "A0:        27.500Hz", "B\u266D0:    29.135Hz", "B0:        30.868Hz",

            "C1:        32.703Hz", "D\u266D1:    34.648Hz", "D1:        36.708Hz", "E\u266D1:    38.891Hz", "E1:        41.203Hz", "F1:        43.654Hz", "G\u266D1:    46.249Hz", "G1:        48.999Hz", "A\u266D1:    51.913Hz", "A1:        55.000Hz", "B\u266D1:    58.270Hz", "B1:        61.735Hz",

            "C2:        65.406Hz", "D\u266D2:    69.296Hz", "D2:        73.416Hz", "E\u266D2:    77.782Hz", "E2:        82.407Hz", "F2:        87.307Hz", "G\u266D2:    92.499Hz", "G2:        97.999Hz", "A\u266D2:    103.83Hz", "A2:        110.00Hz", "B\u266D2:    116.54Hz", "B2:        123.47Hz",

            "C3:        130.81Hz", "D\u266D3:    138.59Hz", "D3:        146.83Hz", "E\u266D3:    155.56Hz", "E3:        164.81Hz", "F3:        174.61Hz", "G\u266D3:    185.00Hz", "G3:        196.00Hz", "A\u266D3:    207.65Hz", "A3:        220.00Hz", "B\u266D3:    233.08Hz", "B3:        246.94Hz",

            "C4:        261.63Hz", "D\u266D4:    277.18Hz", "D4:        293.66Hz", "E\u266D4:    311.13Hz", "E4:        329.63Hz", "F4:        349.23Hz", "G\u266D4:    369.99Hz", "G4:        392.00Hz", "A\u266D4:    415.30Hz", "A4:        440.00Hz", "B\u266D4:    466.16Hz", "B4:        493.88Hz",

            "C5:        523.25Hz", "D\u266D5:    554.37Hz", "D5:        587.33Hz", "E\u266D5:    622.25Hz", "E5:        659.26Hz", "F5:        698.46Hz", "G\u266D5:    739.99Hz", "G5:        783.99Hz", "A\u266D5:    830.61Hz", "A5:        880.00Hz", "B\u266D5:    932.33Hz", "B5:        987.77Hz",

            "C6:        1046.5Hz", "D\u266D6:    1108.7Hz", "D6:        1174.7Hz", "E\u266D6:    1244.5Hz", "E6:        1318.5Hz", "F6:        1396.9Hz", "G\u266D6:    1480.0Hz", "G6:        1568.0Hz", "A\u266D6:    1661.2Hz", "A6:        1760.0Hz", "B\u266D6:    1864.7Hz", "B6:        1975.5Hz",

            "C7:        2093.0Hz", "D\u266D7:    2217.5Hz", "D7:        2349.3Hz", "E\u266D7:    2489.0Hz", "E7:        2637.0Hz", "F7:        2793.8Hz", "G\u266D7:    2960.0Hz", "G7:        3136.0Hz", "A\u266D7:    3322.4Hz", "A7:        3520.0Hz", "B\u266D7:    3729.3Hz", "B7:        3951.1Hz",

            "C8:        4186.0Hz", "D\u266D8:    4434.9Hz", "D8:        4698.6Hz", "E\u266D8:    4978.0Hz", "E8:        5274.0Hz", "F8:        5587.7Hz", "G\u266D8:    5919.9Hz", "G8:        6271.9Hz", "A\u266D8:    6644.9Hz", "A8:        7040.0Hz", "B\u266D8:    7458.6Hz", "B8:        7902.1Hz",

            "C9:        8372.0Hz", "D\u266D9:    8869.8Hz", "D9:        9397.3Hz", "E\u266D9:    9956.1Hz", "E9:        10548Hz", "F9:        11175Hz", "G\u266D9:    11840Hz", "G9:        12544Hz", "A\u266D9:    13290Hz", "A9:        14080Hz", "B\u266D9:     14917Hz", "B9:         15804Hz"};

    public static String[] sharpFrequencies = {"C0:        16.352Hz", "C\u266F0:    17.324Hz", "D0:        18.354Hz", "D\u266F0:    19.445Hz", "E0:        20.602Hz", "F0:        21.827Hz", "F\u266F0:    23.125Hz", "G0:        24.500Hz", "G\u266F0:    25.957Hz", "A0:        27.500Hz", "A\u266F0:    29.135Hz", "B0:        30.868Hz",

            "C1:        32.703Hz", "C\u266F1:    34.648Hz", "D1:        36.708Hz", "D\u266F1:    38.891Hz", "E1:        41.203Hz", "F1:        43.654Hz", "F\u266F1:    46.249Hz", "G1:        48.999Hz", "G\u266F1:    51.913Hz", "A1:        55.000Hz", "A\u266F1:    58.270Hz", "B1:        61.735Hz",

            "C2:        65.406Hz", "C\u266F2:    69.296Hz", "D2:        73.416Hz", "D\u266F2:    77.782Hz", "E2:        82.407Hz", "F2:        87.307Hz", "F\u266F2:    92.499Hz", "G2:        97.999Hz", "G\u266F2:    103.83Hz", "A2:        110.00Hz", "A\u266F2:    116.54Hz", "B2:        123.47Hz",

            "C3:        130.81Hz", "C\u266F3:    138.59Hz", "D3:        146.83Hz", "D\u266F3:    155.56Hz", "E3:        164.81Hz", "F3:        174.61Hz", "F\u266F3:    185.00Hz", "G3:        196.00Hz", "G\u266F3:    207.65Hz", "A3:        220.00Hz", "A\u266F3:    233.08Hz", "B3:        246.94Hz",

            "C4:        261.63Hz", "C\u266F4:    277.18Hz", "D4:        293.66Hz", "D\u266F4:    311.13Hz", "E4:        329.63Hz", "F4:        349.23Hz", "F\u266F4:    369.99Hz", "G4:        392.00Hz", "G\u266F4:    415.30Hz", "A4:        440.00Hz", "A\u266F4:    466.16Hz", "B4:        493.88Hz",

            "C5:        523.25Hz", "C\u266F5:    554.37Hz", "D5:        587.33Hz", "D\u266F5:    622.25Hz", "E5:        659.26Hz", "F5:        698.46Hz", "F\u266F5:    739.99Hz", "G5:        783.99Hz", "G\u266F5:    830.61Hz", "A5:        880.00Hz", "A\u266F5:    932.33Hz", "B5:        987.77Hz",

            "C6:        1046.5Hz", "C\u266F6:    1108.7Hz", "D6:        1174.7Hz", "D\u266F6:    1244.5Hz", "E6:        1318.5Hz", "F6:        1396.9Hz", "F\u266F6:    1480.0Hz", "G6:        1568.0Hz", "G\u266F6:    1661.2Hz", "A6:        1760.0Hz", "A\u266F6:    1864.7Hz", "B6:        1975.5Hz",

            "C7:        2093.0Hz", "C\u266F7:    2217.5Hz", "D7:        2349.3Hz", "D\u266F7:    2489.0Hz", "E7:        2637.0Hz", "F7:        2793.8Hz", "F\u266F7:    2960.0Hz", "G7:        3136.0Hz", "G\u266F7:    3322.4Hz", "A7:        3520.0Hz", "A\u266F7:    3729.3Hz", "B7:        3951.1Hz",

            "C8:        4186.0Hz", "C\u266F8:    4434.9Hz", "D8:        4698.6Hz", "D\u266F8:    4978.0Hz", "E8:        5274.0Hz", "F8:        5587.7Hz", "F\u266F8:    5919.9Hz", "G8:        6271.9Hz", "G\u266F8:    6644.9Hz", "A8:        7040.0Hz", "A\u266F8:    7458.6Hz", "B8:        7902.1Hz",

            "C9:        8372.0Hz", "C\u266F9:    8869.8Hz", "D9:        9397.3Hz", "D\u266F9:    9956.1Hz", "E9:        10548Hz", "F9:        11175Hz", "F\u266F9:    11840Hz", "G9:        12544Hz", "G\u266F9:    13290Hz", "A9:        14080Hz", "A\u266F9:    14917Hz", "B9:        15804Hz"};
}
