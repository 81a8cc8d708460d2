-- Source of src/main/assets/city_codes.db: sqlite3 src/main/assets/city_codes.db < scripts/city_codes.sql
-- One table per country; column 0 is the city, column 1 its area code without the country code.
CREATE TABLE USA (city TEXT, code TEXT);
INSERT INTO USA VALUES ('Washington DC','202'),('New York','212'),('Los Angeles','213'),('Miami','305'),
    ('Chicago','312'),('San Francisco','415'),('Boston','617'),('Houston','713');
CREATE TABLE BRAZIL (city TEXT, code TEXT);
INSERT INTO BRAZIL VALUES ('Sao Paulo','11'),('Rio de Janeiro','21'),('Belo Horizonte','31'),('Porto Alegre','51'),
    ('Brasilia','61'),('Salvador','71'),('Recife','81');
CREATE TABLE EGYPT (city TEXT, code TEXT);
INSERT INTO EGYPT VALUES ('Cairo','2'),('Alexandria','3'),('Tanta','40'),('Suez','62'),('Port Said','66'),
    ('Luxor','95'),('Aswan','97');
CREATE TABLE GERMANY (city TEXT, code TEXT);
INSERT INTO GERMANY VALUES ('Berlin','30'),('Hamburg','40'),('Frankfurt am Main','69'),('Munich','89'),
    ('Dusseldorf','211'),('Cologne','221'),('Stuttgart','711');
CREATE TABLE INDIA (city TEXT, code TEXT);
INSERT INTO INDIA VALUES ('New Delhi','11'),('Mumbai','22'),('Kolkata','33'),('Hyderabad','40'),('Chennai','44'),
    ('Bengaluru','80');
CREATE TABLE INDONESIA (city TEXT, code TEXT);
INSERT INTO INDONESIA VALUES ('Jakarta','21'),('Bandung','22'),('Surabaya','31'),('Medan','61'),('Denpasar','361');
CREATE TABLE ITALY (city TEXT, code TEXT);
INSERT INTO ITALY VALUES ('Milan','02'),('Rome','06'),('Turin','011'),('Florence','055'),('Naples','081');
CREATE TABLE SPAIN (city TEXT, code TEXT);
INSERT INTO SPAIN VALUES ('Madrid','91'),('Barcelona','93'),('Bilbao','94'),('Seville','954'),('Valencia','96');
CREATE TABLE TURKEY (city TEXT, code TEXT);
INSERT INTO TURKEY VALUES ('Istanbul (Europe)','212'),('Istanbul (Asia)','216'),('Bursa','224'),('Izmir','232'),
    ('Antalya','242'),('Ankara','312');
