#!/usr/bin/env python3
"""Builds src/main/assets/databases/words_library.db from Debian's word lists.

One table per language (en, es, fr, it). WORD is the upper-case A-Z form without accents,
WORD_COMPLETE the word as written; only lower-case words of 2 to 8 letters are kept.
Run from anywhere: python3 tools/make_words_db.py
"""
import os
import re
import sqlite3
import unicodedata

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DB_PATH = os.path.join(ROOT, "src/main/assets/databases/words_library.db")
INTEGERS_XML = os.path.join(ROOT, "src/main/res/values/integers.xml")
SOURCES = {"en": "american-english", "fr": "french", "it": "italian", "es": "spanish"}
MIN_LEN, MAX_LEN = 2, 8
LIGATURES = {"œ": "oe", "æ": "ae", "ß": "ss"}
A_TO_Z = re.compile(r"[A-Z]+")


def database_version():
    """The value of R.integer.config_database_version, or 1 while the resource does not exist."""
    if os.path.exists(INTEGERS_XML):
        with open(INTEGERS_XML, encoding="utf-8") as f:
            found = re.search(r'name="config_database_version"\s*>\s*(\d+)\s*<', f.read())
        if found:
            return int(found.group(1))
    return 1


def playable_form(word):
    """Upper-case A-Z form of a word, accents removed, or None if it has other characters."""
    plain = "".join(LIGATURES.get(c, c) for c in word)
    plain = "".join(c for c in unicodedata.normalize("NFD", plain) if not unicodedata.combining(c))
    plain = plain.upper()
    return plain if A_TO_Z.fullmatch(plain) else None


def read_words(path):
    """(WORD, WORD_COMPLETE) pairs of a word list, first spelling kept for each WORD."""
    words = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            complete = unicodedata.normalize("NFC", line.strip())
            if complete != complete.lower() or any(c in complete for c in "'’- ") \
                    or any(c.isdigit() for c in complete):
                continue
            word = playable_form(complete)
            if word and MIN_LEN <= len(word) <= MAX_LEN and len(word) == len(complete):
                words.setdefault(word, complete)
    return words


def main():
    version = database_version()
    if os.path.exists(DB_PATH):
        os.remove(DB_PATH)
    db = sqlite3.connect(DB_PATH)
    db.execute("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    for table, source in sorted(SOURCES.items()):
        words = read_words(os.path.join("/usr/share/dict", source))
        db.execute(f"CREATE TABLE {table} (ID INTEGER PRIMARY KEY, WORD TEXT, WORD_COMPLETE TEXT, "
                   "OCCURRENCE INTEGER, LENGTH INTEGER, INITIALE_LETTER TEXT)")
        db.executemany(f"INSERT INTO {table} (WORD, WORD_COMPLETE, OCCURRENCE, LENGTH, INITIALE_LETTER) "
                       "VALUES (?, ?, 0, ?, ?)",
                       ((w, c, len(w), w[0]) for w, c in words.items()))
        db.execute(f"CREATE INDEX {table}_length ON {table} (LENGTH)")
        # NOCASE lets SQLite's default case-insensitive LIKE use the index.
        db.execute(f"CREATE INDEX {table}_word ON {table} (WORD COLLATE NOCASE)")
        counts = dict(db.execute(f"SELECT LENGTH, COUNT(*) FROM {table} GROUP BY LENGTH"))
        print(table, sum(counts.values()), {n: counts.get(n, 0) for n in range(MIN_LEN, MAX_LEN + 1)})
        missing = [n for n in range(MIN_LEN, MAX_LEN + 1) if not counts.get(n)]
        if missing:
            raise SystemExit(f"table {table} has no word of length {missing}")
    db.execute(f"PRAGMA user_version = {version}")
    db.commit()
    db.execute("VACUUM")
    db.close()
    print(f"user_version {version}, {os.path.getsize(DB_PATH)} bytes: {DB_PATH}")


if __name__ == "__main__":
    main()
