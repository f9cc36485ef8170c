PRAGMA user_version = 40;
