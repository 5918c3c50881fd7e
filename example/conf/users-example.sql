-- Example users for the 'sql' and 'sql-sp' instances: alice (password alice-pass) and bob
-- (bob-pass), each with a fresh salt. Loading it again resets them.
REPLACE INTO users (username, password, salt, badattempts)
  SELECT username, password_hash(salt, password), salt, 0 FROM (
    SELECT 'alice' username, 'alice-pass' password, TO_BASE64(RANDOM_BYTES(16)) salt UNION ALL
    SELECT 'bob', 'bob-pass', TO_BASE64(RANDOM_BYTES(16))) u;
