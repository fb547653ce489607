-- What each kind of visit covers: every item of its range, paired with its area
INSERT INTO toinspect (area, item) SELECT area, _id FROM items WHERE _id < 300 ORDER BY _id;
INSERT INTO torepair (area, item) SELECT area, _id FROM items WHERE _id >= 300 AND _id < 500 ORDER BY _id;
INSERT INTO toverify (area, item) SELECT area, _id FROM items WHERE _id >= 500 ORDER BY _id;
